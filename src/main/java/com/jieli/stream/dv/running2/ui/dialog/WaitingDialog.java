/*
 * Shows a text message, set before display, as the dialog's only view, and a showing flag follows
 * show, dismiss and view destruction.
 */
package com.jieli.stream.dv.running2.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lanlavia.zxufo.R;

/**
 * A "please wait" message the user cannot dismiss.
 */
public class WaitingDialog extends DialogFragment {
    private String notifyContent;
    private boolean showing;

    public WaitingDialog() {
        // Set in the constructor, so every instance ignores the back key and outside touches.
        setCancelable(false);
    }

    public void setNotifyContent(String text) {
        notifyContent = text;
    }

    public boolean isShowing() {
        return showing;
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
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        TextView view = (TextView) inflater.inflate(R.layout.dialog_waiting, container, false);
        // The text is read once here, so a later setNotifyContent does not change a view already
        // built.
        view.setText(notifyContent);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Keeps isShowing accurate when the dialog goes away without dismiss.
        showing = false;
        super.onDestroyView();
    }
}
