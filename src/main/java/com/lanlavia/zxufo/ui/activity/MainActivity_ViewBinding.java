/*
 * Links MainActivity's annotated view fields and click methods to the inflated layout. The
 * constructor looks up each required view, casts the three image views and attaches debounced
 * click listeners that call helpClickEvent, settingClickEvent and playClickEvent. The clickable
 * views are kept in fields so that unbind can detach their listeners and clear every reference.
 */
package com.lanlavia.zxufo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  private View view2131296398;

  private View view2131296421;

  private View view2131296411;

  /**
   * Each lookup throws an exception naming the field if its id is missing from source, so a layout
   * without any one of these ids cannot be bound.
   */
  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rlMain = Utils.findRequiredView(source, R.id.rl_main, "field 'rlMain'");
    view = Utils.findRequiredView(source, R.id.iv_help, "field 'ivHelp' and method 'helpClickEvent'");
    target.ivHelp = Utils.castView(view, R.id.iv_help, "field 'ivHelp'", ImageView.class);
    view2131296398 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.helpClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_setting, "field 'ivSetting' and method 'settingClickEvent'");
    target.ivSetting = Utils.castView(view, R.id.iv_setting, "field 'ivSetting'", ImageView.class);
    view2131296421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'playClickEvent'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    view2131296411 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playClickEvent(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is cleared at the end of the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlMain = null;
    target.ivHelp = null;
    target.ivSetting = null;
    target.ivPlay = null;

    // Removing the listeners drops the views' references to the target through the anonymous click
    // classes.
    view2131296398.setOnClickListener(null);
    view2131296398 = null;
    view2131296421.setOnClickListener(null);
    view2131296421 = null;
    view2131296411.setOnClickListener(null);
    view2131296411 = null;

    this.target = null;
  }
}
