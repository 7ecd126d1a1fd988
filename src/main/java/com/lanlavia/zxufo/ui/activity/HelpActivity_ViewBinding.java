/*
 * ButterKnife binding for HelpActivity. The constructor assigns the pager and both arrow fields,
 * and attaches debounced click listeners that call the activity's prev, next and back methods.
 * unbind nulls the three fields on the activity, detaches the listeners and throws if the bindings
 * were already cleared.
 */
package com.lanlavia.zxufo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
  protected T target;

  private View view2131296412;

  private View view2131296401;

  private View view2131296444;

  @UiThread
  public HelpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks that the view is a ViewPager and fails with the field
    // description if it is not.
    target.vpGuidePager = Utils.findRequiredViewAsType(source, R.id.vp_guide_pager, "field 'vpGuidePager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_prev, "field 'ivPrev' and method 'prevClickEvent'");
    // One lookup serves both as the ivPrev field and as the click source.
    target.ivPrev = Utils.castView(view, R.id.iv_prev, "field 'ivPrev'", ImageView.class);
    view2131296412 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.prevClickEvent(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_next, "field 'ivNext' and method 'nextClickEvent'");
    target.ivNext = Utils.castView(view, R.id.iv_next, "field 'ivNext'", ImageView.class);
    view2131296401 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.nextClickEvent(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'backClickEvent'");
    view2131296444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.backClickEvent(clicked);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are nulled so that the activity no longer references its views after it is
    // destroyed.
    target.vpGuidePager = null;
    target.ivPrev = null;
    target.ivNext = null;

    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296401.setOnClickListener(null);
    view2131296401 = null;
    view2131296444.setOnClickListener(null);
    view2131296444 = null;

    this.target = null;
  }
}
