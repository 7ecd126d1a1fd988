/*
 * Connects the activity's views for the ButterKnife library: the constructor stores the title and
 * grid views into the activity's fields and sends back-button clicks to backClickEvent through a
 * debouncing listener. unbind undoes all of this.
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

public class SDcardFileActivity_ViewBinding<T extends SDcardFileActivity> implements Unbinder {
  protected T target;

  private View ivBackView;

  @UiThread
  public SDcardFileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.gvFile = Utils.findRequiredViewAsType(source, R.id.gv_file, "field 'gvFile'", GridView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'backClickEvent'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.backClickEvent(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.gvFile = null;

    // Removing the listener releases the anonymous listener's hold on the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;

    this.target = null;
  }
}
