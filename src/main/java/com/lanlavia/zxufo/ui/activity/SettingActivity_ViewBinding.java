/*
 * Binds SettingActivity's three checkboxes by id and routes taps on the back and reset rows to
 * backClickEvent and resetClickEvent through debouncing listeners; unbind nulls the checkbox
 * fields, detaches both listeners and clears target.
 */
package com.lanlavia.zxufo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
    protected T target;

    private View llBackView;

    private View rlResetView;

    @UiThread
    public SettingActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent from the layout or is not a CheckBox, naming the
        // field in the message.
        target.cbAutoSave = Utils.findRequiredViewAsType(source, R.id.cb_auto_save, "field 'cbAutoSave'", CheckBox.class);
        target.cbLeftHand = Utils.findRequiredViewAsType(source, R.id.cb_left_hand, "field 'cbLeftHand'", CheckBox.class);
        target.cbHigh = Utils.findRequiredViewAsType(source, R.id.cb_720p, "field 'cbHigh'", CheckBox.class);
        llBackView = Utils.findRequiredView(source, R.id.ll_back, "method 'backClickEvent'");
        llBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.backClickEvent(view);
            }
        });
        rlResetView = Utils.findRequiredView(source, R.id.rl_reset, "method 'resetClickEvent'");
        // The debouncing listener drops taps in quick succession, so a fast double tap on reset
        // clears the trim value and shows the toast once.
        rlResetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.resetClickEvent(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.cbAutoSave = null;
        target.cbLeftHand = null;
        target.cbHigh = null;

        // Removing the listeners stops later taps from reaching the activity after unbinding.
        llBackView.setOnClickListener(null);
        llBackView = null;

        rlResetView.setOnClickListener(null);
        rlResetView = null;

        this.target = null;
    }
}
