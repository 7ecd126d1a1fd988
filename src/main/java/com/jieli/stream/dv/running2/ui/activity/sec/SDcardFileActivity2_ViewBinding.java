/*
 * Connects an SDcardFileActivity2 to its layout. The constructor finds the title text and the file
 * grid and stores them in the target's fields. It also sends taps on the back image to
 * backClickEvent through a debouncing listener. unbind undoes both steps, and the binding cannot
 * be used after that.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;

public class SDcardFileActivity2_ViewBinding<T extends SDcardFileActivity2> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can detach the click listener from the back view.
   */
  private View view2131296389;

  @UiThread
  public SDcardFileActivity2_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.gvFile = Utils.findRequiredViewAsType(source, R.id.gv_file, "field 'gvFile'", GridView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'backClickEvent'");
    view2131296389 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClickEvent(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.gvFile = null;

    view2131296389.setOnClickListener(null);
    view2131296389 = null;

    this.target = null;
  }
}
