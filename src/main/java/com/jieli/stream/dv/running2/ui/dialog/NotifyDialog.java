/*
 * Builds a message dialog in one of two modes, chosen by which newInstance is used. One is a
 * two-button form whose title, text and labels are resource ids; the other is a one-button form
 * with literal title and text. A non-null confirm listener switches onCreateView to the one-button
 * layout: the negative button is hidden and positive taps go to that listener. A showing flag
 * tracks whether the dialog is up, and an attached Bundle lets callers carry data along with it.
 */
package com.jieli.stream.dv.running2.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lanlavia.zxufo.R;

/**
 * A title, a message, an optional check box and one or two buttons. The buttons only call their
 * listeners; callers dismiss the dialog themselves.
 */
public class NotifyDialog extends DialogFragment {
    private int titleRes;
    private int contentRes;
    private String title;
    private String content;
    private boolean showCheckBox;
    private int negativeTextRes;
    private int positiveTextRes;
    private OnNegativeClickListener negativeListener;
    private OnPositiveClickListener positiveListener;
    private OnConfirmClickListener confirmListener;
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Never read by the dialog itself; it only holds whatever the caller stores with setBundle.
     */
    private Bundle bundle;
    /**
     * Set by show and cleared both by dismiss and by onDestroyView, so it also turns false when
     * the dialog is removed some other way, such as a cancel.
     */
    private boolean showing;

    public interface OnNegativeClickListener {
        void onClick();
    }

    public interface OnPositiveClickListener {
        void onClick();
    }

    public interface OnConfirmClickListener {
        void onClick();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean checked);
    }

    public static NotifyDialog newInstance(int titleRes, int contentRes, int negativeTextRes, int positiveTextRes,
                                           OnNegativeClickListener neg, OnPositiveClickListener pos) {
        // Gives the same dialog with the check box left hidden.
        return newInstance(titleRes, contentRes, false, negativeTextRes, positiveTextRes, neg, pos);
    }

    public static NotifyDialog newInstance(int titleRes, int contentRes, boolean showCheckBox, int negativeTextRes,
                                           int positiveTextRes, OnNegativeClickListener neg, OnPositiveClickListener pos) {
        NotifyDialog dialog = new NotifyDialog();
        dialog.titleRes = titleRes;
        dialog.contentRes = contentRes;
        dialog.showCheckBox = showCheckBox;
        dialog.negativeTextRes = negativeTextRes;
        dialog.positiveTextRes = positiveTextRes;
        dialog.negativeListener = neg;
        dialog.positiveListener = pos;
        return dialog;
    }

    /** One button only. */
    public static NotifyDialog newInstance(String title, String content, int confirmTextRes, OnConfirmClickListener confirm) {
        NotifyDialog dialog = new NotifyDialog();
        dialog.title = title;
        dialog.content = content;
        // The single label goes on the positive button, and negativeTextRes stays 0 because the
        // negative button is hidden in this mode.
        dialog.positiveTextRes = confirmTextRes;
        // A non-null confirm listener is what selects the one-button layout in onCreateView.
        dialog.confirmListener = confirm;
        return dialog;
    }

    public boolean isShowing() {
        return showing;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle b) {
        bundle = b;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        checkedChangeListener = l;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        showing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar must be removed before the dialog's content is set, and DialogFragment
        // sets it after this method returns. getDialog is null when the fragment is embedded
        // rather than shown as a dialog.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_notify, container, false);
        ((TextView) view.findViewById(R.id.tv_notify_title)).setText(title != null ? title : getString(titleRes));
        ((TextView) view.findViewById(R.id.tv_notify_content)).setText(content != null ? content : getString(contentRes));
        CheckBox checkBox = view.findViewById(R.id.cb_notify);
        // The box's listener is wired only when the box is shown, and each tap passes on the new
        // checked state.
        if (showCheckBox) {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(isChecked);
                }
            });
        }
        Button negative = view.findViewById(R.id.btn_notify_negative);
        // In confirm mode only the positive button remains.
        if (confirmListener != null) {
            negative.setVisibility(View.GONE);
        } else {
            negative.setText(negativeTextRes);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) negativeListener.onClick();
                }
            });
        }
        Button positive = view.findViewById(R.id.btn_notify_positive);
        positive.setText(positiveTextRes);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm takes precedence, so in the one-button form the positive listener is
                // never consulted.
                if (confirmListener != null) {
                    confirmListener.onClick();
                } else if (positiveListener != null) {
                    positiveListener.onClick();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        showing = false;
        super.onDestroyView();
    }
}
