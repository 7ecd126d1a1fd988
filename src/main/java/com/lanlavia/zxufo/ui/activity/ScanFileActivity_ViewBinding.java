/*
 * Connects ScanFileActivity to its layout: the constructor looks up the title and grid views by
 * id, stores them in the activity's fields and routes back-button clicks to backClickEvent, and
 * unbind reverses all of it.
 */
package com.lanlavia.zxufo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;

public class ScanFileActivity_ViewBinding<T extends ScanFileActivity> implements Unbinder {
    protected T target;

    private View backView;

    @UiThread
    public ScanFileActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field if the id is missing or the
        // view is of another type.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.gvFile = Utils.findRequiredViewAsType(source, R.id.gv_file, "field 'gvFile'", GridView.class);
        backView = Utils.findRequiredView(source, R.id.iv_back, "method 'backClickEvent'");
        // The debouncing listener drops clicks that come in quick succession, so finish is not
        // triggered repeatedly.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.backClickEvent(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvTitle = null;
        target.gvFile = null;

        backView.setOnClickListener(null);
        backView = null;

        this.target = null;
    }
}
