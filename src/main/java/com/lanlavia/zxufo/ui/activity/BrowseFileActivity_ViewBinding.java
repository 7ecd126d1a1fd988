/*
 * ButterKnife binding for BrowseFileActivity. The constructor finds each clickable view, keeps it
 * in a field and attaches a debounced listener that forwards the click to the activity's matching
 * method. unbind detaches all four listeners and drops the references; a second unbind throws
 * because target is already null.
 */
package com.lanlavia.zxufo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;

public class BrowseFileActivity_ViewBinding<T extends BrowseFileActivity> implements Unbinder {
  protected T target;

  private View view2131296444;

  private View view2131296410;

  private View view2131296429;

  private View view2131296413;

  @UiThread
  public BrowseFileActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not in the layout, and the string describes the missing
    // member in that error.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'backClickEvent'");
    view2131296444 = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run on the main thread, so a fast double tap does not open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backClickEvent(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_picture, "method 'pictureClickEvent'");
    view2131296410 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.pictureClickEvent(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_video, "method 'videoClickEvent'");
    view2131296429 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.videoClickEvent(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record, "method 'recordClickEvent'");
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.recordClickEvent(clicked);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    // A null target marks bindings that were already cleared, so this binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    view2131296444.setOnClickListener(null);
    view2131296444 = null;
    view2131296410.setOnClickListener(null);
    view2131296410 = null;
    view2131296429.setOnClickListener(null);
    view2131296429 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;

    this.target = null;
  }
}
