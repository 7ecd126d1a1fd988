/*
 * Binds the views of a PlayActivity layout to the activity's fields and sends their clicks to the
 * activity's handler methods. Construction must happen on the UI thread, with the activity as
 * target and the inflated layout root as source. Each view is looked up by resource id, checked
 * against the expected type where a field needs one, and stored on the target. Every view that
 * gets a click listener is also kept in one of this object's view fields. unbind() later walks the
 * same set in reverse roles: it clears the target's fields, detaches every listener, and drops the
 * target so a second call fails.
 */
package com.lanlavia.zxufo.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.ui.widget.DrawOrbitView;
import com.lanlavia.zxufo.ui.widget.MjpegView;
import com.lanlavia.zxufo.ui.widget.PowerControl2View;
import com.lanlavia.zxufo.ui.widget.RenderView;
import com.lanlavia.zxufo.ui.widget.VerticalPageSeekBar;

/**
 * The type parameter lets a subclass of PlayActivity reuse these bindings while keeping its own
 * type in target. Each instance serves exactly one target and one bind/unbind cycle.
 */
public class PlayActivity_ViewBinding<T extends PlayActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind() completes. unbind() treats null here as the signal
   * that it has already run and throws.
   */
  protected T target;

  /**
   * Each view field below holds one view that received a click listener in the constructor. Some
   * of these views are also stored on the target and some are not. For the ones that are not, this
   * field is the only place this class can reach them to detach the listener in unbind(). Each
   * field is written once in the constructor and cleared once in unbind().
   */
  private View view2131296417;

  private View view2131296420;

  private View view2131296400;

  private View view2131296428;

  private View view2131296387;

  private View view2131296424;

  private View view2131296393;

  private View view2131296444;

  private View view2131296425;

  private View view2131296426;

  private View view2131296427;

  private View view2131296413;

  private View view2131296414;

  private View view2131296415;

  private View view2131296418;

  private View view2131296419;

  private View view2131296390;

  private View view2131296391;

  private View view2131296396;

  private View view2131296620;

  private View view2131296621;

  private View view2131296622;

  private View view2131296623;

  private View view2131296618;

  private View view2131296616;

  private View view2131296619;

  private View view2131296617;

  private View view2131296408;

  private View view2131296407;

  private View view2131296406;

  private View view2131296422;

  private View view2131296416;

  private View view2131296388;

  private View view2131296405;

  private View view2131296397;

  private View view2131296395;

  private View view2131296392;

  private View view2131296394;

  /**
   * Lookups run top to bottom. A missing id or a wrong view type makes the Butter Knife helper
   * throw IllegalStateException at that step. In that case the fields and listeners set before it
   * stay set, and no binding object is returned to unbind them.
   */
  @UiThread
  public PlayActivity_ViewBinding(final T target, View source) {
    // The target is stored first because every listener and field assignment below depends on it.
    // unbind() also reads it back from this field.
    this.target = target;

    // One local is reused for each view that needs both a field and a listener. Each view is
    // looked up once and then both cast and wired from the same reference.
    View view;
    // The description string only feeds the exception message when the id is absent from source.
    // It names both the field and the handler that depend on this view.
    view = Utils.findRequiredView(source, R.id.iv_review, "field 'ivReview' and method 'browseFileClickEvent'");
    // castView verifies the view is an ImageView and throws with the field description if not. The
    // same view object is then kept below for unbind().
    target.ivReview = Utils.castView(view, R.id.iv_review, "field 'ivReview'", ImageView.class);
    view2131296417 = view;
    // The anonymous listener captures the final target parameter, so the view holds the activity
    // through it until unbind() removes the listener. The debouncing base class forwards to
    // doClick only while its shared enabled flag is set. That flag is cleared on each accepted
    // click and restored by a runnable posted to the view, so a second tap on any debounced view
    // before that runnable runs is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, which lets a handler shared by several views, as
        // browseFileClickEvent is later, tell which one fired.
        target.browseFileClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scale, "field 'ivScaleSpeed' and method 'scaleClickEvent'");
    target.ivScaleSpeed = Utils.castView(view, R.id.iv_scale, "field 'ivScaleSpeed'", ImageView.class);
    view2131296420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scaleClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_limited_high, "field 'ivLimitedHigh' and method 'limitedHighClickEvent'");
    target.ivLimitedHigh = Utils.castView(view, R.id.iv_limited_high, "field 'ivLimitedHigh'", ImageView.class);
    view2131296400 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.limitedHighClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_turn_ridder, "field 'ivTurnRidder' and method 'ridderTurnClickEvent'");
    target.ivTurnRidder = Utils.castView(view, R.id.iv_turn_ridder, "field 'ivTurnRidder'", ImageView.class);
    view2131296428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ridderTurnClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_360_flip, "field 'iv360flip' and method 'flip360ClickEvent'");
    target.iv360flip = Utils.castView(view, R.id.iv_360_flip, "field 'iv360flip'", ImageView.class);
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flip360ClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_speek, "field 'ivSpeek' and method 'speekClickEvent'");
    target.ivSpeek = Utils.castView(view, R.id.iv_speek, "field 'ivSpeek'", ImageView.class);
    view2131296424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.speekClickEvent(p0);
      }
    });
    // No type argument is given here, so any view class is accepted for this id and no cast check
    // is made.
    target.rlRidderLayout = Utils.findRequiredView(source, R.id.rl_ridder_layout, "field 'rlRidderLayout'");
    // findRequiredViewAsType is the lookup plus the same type check as castView, for views that
    // need a field but no listener.
    target.rbvPower = Utils.findRequiredViewAsType(source, R.id.rbv_power, "field 'rbvPower'", RenderView.class);
    target.rbvDirection = Utils.findRequiredViewAsType(source, R.id.rbv_direction, "field 'rbvDirection'", RenderView.class);
    target.sbLrFlipTrim = Utils.findRequiredViewAsType(source, R.id.sb_lr_flip_trim, "field 'sbLrFlipTrim'", SeekBar.class);
    target.sbLrSideTrim = Utils.findRequiredViewAsType(source, R.id.sb_lr_side_trim, "field 'sbLrSideTrim'", SeekBar.class);
    target.sbFbTrim = Utils.findRequiredViewAsType(source, R.id.sb_fb_trim, "field 'sbFbTrim'", VerticalPageSeekBar.class);
    // The main surface and its vr1 and vr2 counterparts are all required. The layout must contain
    // all three ids even though the activity may show only some of them at a time. The same
    // three-way set repeats for the no-connect images, record times, photo, record and review
    // buttons.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.mv_surface, "field 'mSurfaceView'", MjpegView.class);
    target.mSurfaceViewVr1 = Utils.findRequiredViewAsType(source, R.id.mv_surface_vr1, "field 'mSurfaceViewVr1'", MjpegView.class);
    target.mSurfaceViewVr2 = Utils.findRequiredViewAsType(source, R.id.mv_surface_vr2, "field 'mSurfaceViewVr2'", MjpegView.class);
    target.ivNoConnect = Utils.findRequiredViewAsType(source, R.id.iv_no_connect, "field 'ivNoConnect'", ImageView.class);
    target.ivNoConnectVr1 = Utils.findRequiredViewAsType(source, R.id.iv_no_connect_vr1, "field 'ivNoConnectVr1'", ImageView.class);
    target.ivNoConnectVr2 = Utils.findRequiredViewAsType(source, R.id.iv_no_connect_vr2, "field 'ivNoConnectVr2'", ImageView.class);
    target.mScreenFlash = Utils.findRequiredViewAsType(source, R.id.fl_flash_frame, "field 'mScreenFlash'", FrameLayout.class);
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.tl_bottom, "field 'rlBottom'", RelativeLayout.class);
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
    target.tvRecordTimeVr1 = Utils.findRequiredViewAsType(source, R.id.tv_record_time_vr1, "field 'tvRecordTimeVr1'", TextView.class);
    target.tvRecordTimeVr2 = Utils.findRequiredViewAsType(source, R.id.tv_record_time_vr2, "field 'tvRecordTimeVr2'", TextView.class);
    target.llSettings = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'llSettings'", LinearLayout.class);
    target.rlFbLeftMode = Utils.findRequiredViewAsType(source, R.id.rl_fb_left_mode, "field 'rlFbLeftMode'", RelativeLayout.class);
    target.rlFbRightMode = Utils.findRequiredViewAsType(source, R.id.rl_fb_right_mode, "field 'rlFbRightMode'", RelativeLayout.class);
    target.rbvPowerLeft = Utils.findRequiredViewAsType(source, R.id.rbv_power_left, "field 'rbvPowerLeft'", RenderView.class);
    target.rbvDirectionLeft = Utils.findRequiredViewAsType(source, R.id.rbv_direction_left, "field 'rbvDirectionLeft'", RenderView.class);
    target.sbFbTrimLeft = Utils.findRequiredViewAsType(source, R.id.sb_fb_trim_left, "field 'sbFbTrimLeft'", VerticalPageSeekBar.class);
    // Here castView demands a TextView, so the layout element behind this id must be a TextView or
    // a subclass of it, or binding stops with an exception.
    view = Utils.findRequiredView(source, R.id.iv_draw_speed, "field 'tvDrawSpeed' and method 'orbitSpeedClickEvent'");
    target.tvDrawSpeed = Utils.castView(view, R.id.iv_draw_speed, "field 'tvDrawSpeed'", TextView.class);
    view2131296393 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orbitSpeedClickEvent(p0);
      }
    });
    target.dovOrbitView = Utils.findRequiredViewAsType(source, R.id.dov_draw_view, "field 'dovOrbitView'", DrawOrbitView.class);
    target.pcvPowerControl = Utils.findRequiredViewAsType(source, R.id.pcv_control, "field 'pcvPowerControl'", PowerControl2View.class);
    // From here on, views are wired for clicks only and never stored on the target. The view
    // fields are the only references this class keeps to them.
    view = Utils.findRequiredView(source, R.id.ll_back, "method 'backClickEvent'");
    view2131296444 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClickEvent(p0);
      }
    });
    // The three photo buttons (main, vr1, vr2) all call takePhotoClickEvent. The view argument is
    // the only thing that distinguishes them inside the handler.
    view = Utils.findRequiredView(source, R.id.iv_take_phone, "method 'takePhotoClickEvent'");
    view2131296425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhotoClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_take_phone_vr1, "method 'takePhotoClickEvent'");
    view2131296426 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhotoClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_take_phone_vr2, "method 'takePhotoClickEvent'");
    view2131296427 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhotoClickEvent(p0);
      }
    });
    // The record buttons follow the same three-way pattern, all routed to recordClickEvent.
    view = Utils.findRequiredView(source, R.id.iv_record, "method 'recordClickEvent'");
    view2131296413 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record_vr1, "method 'recordClickEvent'");
    view2131296414 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record_vr2, "method 'recordClickEvent'");
    view2131296415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordClickEvent(p0);
      }
    });
    // The vr1 and vr2 review buttons share browseFileClickEvent with the iv_review view bound
    // first. Only that first one is also stored as a field.
    view = Utils.findRequiredView(source, R.id.iv_review_vr1, "method 'browseFileClickEvent'");
    view2131296418 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.browseFileClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_review_vr2, "method 'browseFileClickEvent'");
    view2131296419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.browseFileClickEvent(p0);
      }
    });
    // Both vr back buttons call backToMain, a different handler from the backClickEvent used by
    // ll_back above.
    view = Utils.findRequiredView(source, R.id.iv_back_vr1, "method 'backToMain'");
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToMain(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back_vr2, "method 'backToMain'");
    view2131296391 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToMain(p0);
      }
    });
    // The gyro switch is bound only for clicks. Any visual state it shows is the handler's
    // concern, since no field keeps it on the target.
    view = Utils.findRequiredView(source, R.id.iv_gory_sw, "method 'gyroOnEventClick'");
    view2131296396 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gyroOnEventClick(p0);
      }
    });
    // The trim buttons come in left/right and up/down pairs, each with its own handler. A pair's
    // two views are never routed to the same method.
    view = Utils.findRequiredView(source, R.id.v_lr_flip_left, "method 'lrFlipLeftClickEvent'");
    view2131296620 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrFlipLeftClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_lr_flip_right, "method 'lrFlipRightClickEvent'");
    view2131296621 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrFlipRightClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_lr_side_left, "method 'lrSideLeftClickEvent'");
    view2131296622 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrSideLeftClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_lr_side_right, "method 'lrSideRightClickEvent'");
    view2131296623 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrSideRightClickEvent(p0);
      }
    });
    // The up/down trim pair and its left-hand variants below are bound separately. A layout change
    // that removes either set will fail binding at the first missing id.
    view = Utils.findRequiredView(source, R.id.v_fb_up, "method 'fbUpClickEvent'");
    view2131296618 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbUpClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_fb_down, "method 'fbDownClickEvent'");
    view2131296616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbDownClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_fb_up_left, "method 'fbUpLeftClickEvent'");
    view2131296619 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbUpLeftClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_fb_down_left, "method 'fbDownLeftClickEvent'");
    view2131296617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbDownLeftClickEvent(p0);
      }
    });
    // The three one-key buttons each map to their own handler, so the handler cannot rely on the
    // view argument alone to know the action.
    view = Utils.findRequiredView(source, R.id.iv_onekey_up, "method 'onekeyUpClickEvent'");
    view2131296408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onekeyUpClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_onekey_stop, "method 'onekeyStopClickEvent'");
    view2131296407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onekeyStopClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_onekey_down, "method 'onekeyDownClickEvent'");
    view2131296406 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onekeyDownClickEvent(p0);
      }
    });
    // The settings button only gets a listener. The llSettings container it relates to was bound
    // as a field earlier, without a listener.
    view = Utils.findRequiredView(source, R.id.iv_settings, "method 'settingClickEvent'");
    view2131296422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rev_back, "method 'revBackClickEvent'");
    view2131296416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.revBackClickEvent(p0);
      }
    });
    // The handler names here and below are used exactly as the target declares them. Renaming a
    // method on PlayActivity requires the matching change in this call.
    view = Utils.findRequiredView(source, R.id.iv_3d, "method 'd3kClickEvent'");
    view2131296388 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.d3kClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_no_head, "method 'noHeadClickEvent'");
    view2131296405 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noHeadClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_gyro_calibration, "method 'gyroCalibrationClickEvent'");
    view2131296397 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gyroCalibrationClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_fly_orbit, "method 'flyOrbitClickEvent'");
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flyOrbitClickEvent(p0);
      }
    });
    // The draw-back and draw-stop buttons are the last two bindings. If either id is missing,
    // every earlier field and listener is already in place when the exception is thrown.
    view = Utils.findRequiredView(source, R.id.iv_draw_back, "method 'exitObritClickEvent'");
    view2131296392 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitObritClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_draw_stop, "method 'stopObritClickEvent'");
    view2131296394 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopObritClickEvent(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and throws, so unbind() must run exactly once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After these assignments, any code in the activity that reads these fields sees null.
    // Callbacks that touch views must not run after unbind().
    target.ivReview = null;
    target.ivScaleSpeed = null;
    target.ivLimitedHigh = null;
    target.ivTurnRidder = null;
    target.iv360flip = null;
    target.ivSpeek = null;
    target.rlRidderLayout = null;
    target.rbvPower = null;
    target.rbvDirection = null;
    target.sbLrFlipTrim = null;
    target.sbLrSideTrim = null;
    target.sbFbTrim = null;
    target.mSurfaceView = null;
    target.mSurfaceViewVr1 = null;
    target.mSurfaceViewVr2 = null;
    target.ivNoConnect = null;
    target.ivNoConnectVr1 = null;
    target.ivNoConnectVr2 = null;
    target.mScreenFlash = null;
    target.rlBottom = null;
    target.tvRecordTime = null;
    target.tvRecordTimeVr1 = null;
    target.tvRecordTimeVr2 = null;
    target.llSettings = null;
    target.rlFbLeftMode = null;
    target.rlFbRightMode = null;
    target.rbvPowerLeft = null;
    target.rbvDirectionLeft = null;
    target.sbFbTrimLeft = null;
    target.tvDrawSpeed = null;
    target.dovOrbitView = null;
    target.pcvPowerControl = null;

    // Removing each listener breaks the chain from view to anonymous listener to captured target.
    // Without this step, a view that outlives the activity would keep it reachable and could still
    // deliver clicks to it. Every view field is non-null at this point because the constructor
    // sets all of them or throws before unbind() becomes reachable.
    view2131296417.setOnClickListener(null);
    view2131296417 = null;
    view2131296420.setOnClickListener(null);
    view2131296420 = null;
    view2131296400.setOnClickListener(null);
    view2131296400 = null;
    view2131296428.setOnClickListener(null);
    view2131296428 = null;
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296424.setOnClickListener(null);
    view2131296424 = null;
    view2131296393.setOnClickListener(null);
    view2131296393 = null;
    view2131296444.setOnClickListener(null);
    view2131296444 = null;
    view2131296425.setOnClickListener(null);
    view2131296425 = null;
    view2131296426.setOnClickListener(null);
    view2131296426 = null;
    view2131296427.setOnClickListener(null);
    view2131296427 = null;
    view2131296413.setOnClickListener(null);
    view2131296413 = null;
    view2131296414.setOnClickListener(null);
    view2131296414 = null;
    view2131296415.setOnClickListener(null);
    view2131296415 = null;
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296419.setOnClickListener(null);
    view2131296419 = null;
    // The back, gyro and trim views are detached in the same order they were wired, which keeps
    // each pair of lines easy to match against the constructor when adding or removing a binding.
    view2131296390.setOnClickListener(null);
    view2131296390 = null;
    view2131296391.setOnClickListener(null);
    view2131296391 = null;
    view2131296396.setOnClickListener(null);
    view2131296396 = null;
    view2131296620.setOnClickListener(null);
    view2131296620 = null;
    view2131296621.setOnClickListener(null);
    view2131296621 = null;
    view2131296622.setOnClickListener(null);
    view2131296622 = null;
    view2131296623.setOnClickListener(null);
    view2131296623 = null;
    view2131296618.setOnClickListener(null);
    view2131296618 = null;
    view2131296616.setOnClickListener(null);
    view2131296616 = null;
    view2131296619.setOnClickListener(null);
    view2131296619 = null;
    view2131296617.setOnClickListener(null);
    view2131296617 = null;
    // The one-key, settings and mode buttons follow. Each needs both steps: detaching the listener
    // and clearing the field.
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
    view2131296407.setOnClickListener(null);
    view2131296407 = null;
    view2131296406.setOnClickListener(null);
    view2131296406 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296388.setOnClickListener(null);
    view2131296388 = null;
    view2131296405.setOnClickListener(null);
    view2131296405 = null;
    view2131296397.setOnClickListener(null);
    view2131296397 = null;
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
    view2131296392.setOnClickListener(null);
    view2131296392 = null;
    view2131296394.setOnClickListener(null);
    view2131296394 = null;

    // Clearing target last marks the binding as spent. Any later call to unbind() fails at the
    // null check above instead of working on stale fields.
    this.target = null;
  }
}
