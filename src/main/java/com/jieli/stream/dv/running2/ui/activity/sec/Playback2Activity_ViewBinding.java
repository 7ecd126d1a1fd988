/*
 * The constructor looks up each required view in source and assigns typed references directly to
 * the activity's fields. It also attaches a debouncing click listener that forwards each click to
 * the activity method named for it, and keeps every clickable view in a private field of this
 * binder. unbind uses those private fields to detach every listener, after clearing the activity's
 * fields, and drops target last. The layout must already be in source when the constructor runs,
 * because each lookup is required, and unbind may run only once.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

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
 * Binds the views of activity_play2 to Playback2Activity's fields and click handlers, as its
 * @BindView and @OnClick annotations name them; unbind() clears them all.
 */
public class Playback2Activity_ViewBinding<T extends Playback2Activity> implements Unbinder {
  /**
   * Held until unbind and null afterwards; unbind checks this to detect a second call.
   */
  protected T target;

  /**
   * One private field per clickable view, kept only so unbind can detach its listener. The fields
   * are declared in the same order the constructor binds them and unbind clears them.
   */
  private View view2131165235;

  private View view2131165215;

  private View view2131165195;

  private View view2131165249;

  private View view2131165184;

  private View view2131165228;

  private View view2131165229;

  private View view2131165230;

  private View view2131165201;

  private View view2131165202;

  private View view2131165203;

  private View view2131165244;

  private View view2131165246;

  private View view2131165245;

  private View view2131165255;

  private View view2131165259;

  /**
   * The lr flip and side views, followed by the fb views; each of these eight has a handler of its
   * own.
   */
  private View view2131165311;

  private View view2131165312;

  private View view2131165313;

  private View view2131165314;

  private View view2131165309;

  private View view2131165307;

  private View view2131165310;

  private View view2131165308;

  private View view2131165223;

  private View view2131165222;

  private View view2131165221;

  private View view2131165236;

  private View view2131165231;

  private View view2131165247;

  private View view2131165248;

  private View view2131165197;

  private View view2131165256;

  private View view2131165212;

  private View view2131165205;

  private View view2131165198;

  private View view2131165280;

  private View view2131165253;

  /**
   * Must be constructed on the main thread, because it reads views and sets their listeners.
   */
  @UiThread
  public Playback2Activity_ViewBinding(final T target, View source) {
    // Stored first so unbind can reach the activity later. The activity's fields are assigned from
    // this class, so none of them can be private in Playback2Activity.
    this.target = target;

    // Reused for each view that needs a click listener, whether or not it is also an activity
    // field.
    View view;
    // findRequiredViewAsType throws IllegalStateException when the id is missing from source or
    // the view is not of the given class, and the quoted text names the field in that message. A
    // throw partway through leaves the earlier fields set and the later ones null.
    target.pcvPowerControl = Utils.findRequiredViewAsType(source, R.id.pcv_control, "field 'pcvPowerControl'", PowerControl2View.class);
    // A plain MjpegView and its vr1 and vr2 copies. The same triple appears again for the
    // no-connect images, the record-time labels, and the record and camera buttons.
    target.mSurfaceView = Utils.findRequiredViewAsType(source, R.id.mv_surface, "field 'mSurfaceView'", MjpegView.class);
    target.mSurfaceViewVr1 = Utils.findRequiredViewAsType(source, R.id.mv_surface_vr1, "field 'mSurfaceViewVr1'", MjpegView.class);
    target.mSurfaceViewVr2 = Utils.findRequiredViewAsType(source, R.id.mv_surface_vr2, "field 'mSurfaceViewVr2'", MjpegView.class);
    target.ivReview = Utils.findRequiredViewAsType(source, R.id.iv_review, "field 'ivReview'", ImageView.class);
    // Two VerticalPageSeekBar trims and two plain SeekBar trims. Only their references are bound
    // here; any change listener on them is set by the activity.
    target.sbFbTrim = Utils.findRequiredViewAsType(source, R.id.sb_fb_trim, "field 'sbFbTrim'", VerticalPageSeekBar.class);
    target.sbFbTrimLeft = Utils.findRequiredViewAsType(source, R.id.sb_fb_trim_left, "field 'sbFbTrimLeft'", VerticalPageSeekBar.class);
    target.sbLrFlipTrim = Utils.findRequiredViewAsType(source, R.id.sb_lr_flip_trim, "field 'sbLrFlipTrim'", SeekBar.class);
    target.sbLrSideTrim = Utils.findRequiredViewAsType(source, R.id.sb_lr_side_trim, "field 'sbLrSideTrim'", SeekBar.class);
    // The field rlBottom is bound to the id tl_bottom, so trace it in the layout by the id, not
    // the field name.
    target.rlBottom = Utils.findRequiredViewAsType(source, R.id.tl_bottom, "field 'rlBottom'", RelativeLayout.class);
    target.ivSpeek = Utils.findRequiredViewAsType(source, R.id.iv_speek, "field 'ivSpeek'", ImageView.class);
    target.mScreenFlash = Utils.findRequiredViewAsType(source, R.id.fl_flash_frame, "field 'mScreenFlash'", FrameLayout.class);
    // Pattern for a view that is both a field and a click target: look it up once untyped, cast it
    // for the field (castView throws if it is not an ImageView), keep the untyped reference for
    // unbind, then attach the listener.
    view = Utils.findRequiredView(source, R.id.iv_scale, "field 'ivScaleSpeed' and method 'scaleClickEvent'");
    target.ivScaleSpeed = Utils.castView(view, R.id.iv_scale, "field 'ivScaleSpeed'", ImageView.class);
    view2131165235 = view;
    // DebouncingOnClickListener passes a click to doClick and then ignores clicks on every such
    // listener until the main thread runs its next posted message, so a fast double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked view, passed straight to the activity's handler.
        target.scaleClickEvent(p0);
      }
    });
    // Same field-and-click pattern for ivLimitedHigh; limitedHighClickEvent receives this view.
    view = Utils.findRequiredView(source, R.id.iv_limited_high, "field 'ivLimitedHigh' and method 'limitedHighClickEvent'");
    target.ivLimitedHigh = Utils.castView(view, R.id.iv_limited_high, "field 'ivLimitedHigh'", ImageView.class);
    view2131165215 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.limitedHighClickEvent(p0);
      }
    });
    // Same pattern again; flip360ClickEvent receives the iv_360_flip view.
    view = Utils.findRequiredView(source, R.id.iv_360_flip, "field 'iv360flip' and method 'flip360ClickEvent'");
    target.iv360flip = Utils.castView(view, R.id.iv_360_flip, "field 'iv360flip'", ImageView.class);
    view2131165195 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flip360ClickEvent(p0);
      }
    });
    // More field-only bindings follow. These views get no listener here, so unbind only sets them
    // to null.
    target.llSettings = Utils.findRequiredViewAsType(source, R.id.ll_setting, "field 'llSettings'", LinearLayout.class);
    target.ivNoConnect = Utils.findRequiredViewAsType(source, R.id.iv_no_connect, "field 'ivNoConnect'", ImageView.class);
    target.ivNoConnectVr1 = Utils.findRequiredViewAsType(source, R.id.iv_no_connect_vr1, "field 'ivNoConnectVr1'", ImageView.class);
    target.ivNoConnectVr2 = Utils.findRequiredViewAsType(source, R.id.iv_no_connect_vr2, "field 'ivNoConnectVr2'", ImageView.class);
    target.tvRecordTime = Utils.findRequiredViewAsType(source, R.id.tv_record_time, "field 'tvRecordTime'", TextView.class);
    target.tvRecordTimeVr1 = Utils.findRequiredViewAsType(source, R.id.tv_record_time_vr1, "field 'tvRecordTimeVr1'", TextView.class);
    target.tvRecordTimeVr2 = Utils.findRequiredViewAsType(source, R.id.tv_record_time_vr2, "field 'tvRecordTimeVr2'", TextView.class);
    // tvDrawSpeed must be a TextView even though its id starts with iv_, because the check is on
    // the view's class, not its id.
    target.tvDrawSpeed = Utils.findRequiredViewAsType(source, R.id.iv_draw_speed, "field 'tvDrawSpeed'", TextView.class);
    target.dovOrbitView = Utils.findRequiredViewAsType(source, R.id.dov_draw_view, "field 'dovOrbitView'", DrawOrbitView.class);
    target.rbvPower = Utils.findRequiredViewAsType(source, R.id.rbv_power, "field 'rbvPower'", RenderView.class);
    target.rbvDirection = Utils.findRequiredViewAsType(source, R.id.rbv_direction, "field 'rbvDirection'", RenderView.class);
    target.rbvPowerLeft = Utils.findRequiredViewAsType(source, R.id.rbv_power_left, "field 'rbvPowerLeft'", RenderView.class);
    target.rbvDirectionLeft = Utils.findRequiredViewAsType(source, R.id.rbv_direction_left, "field 'rbvDirectionLeft'", RenderView.class);
    target.rlFbLeftMode = Utils.findRequiredViewAsType(source, R.id.rl_fb_left_mode, "field 'rlFbLeftMode'", RelativeLayout.class);
    target.rlFbRightMode = Utils.findRequiredViewAsType(source, R.id.rl_fb_right_mode, "field 'rlFbRightMode'", RelativeLayout.class);
    // Bound with no type check: findRequiredView returns a plain View, so the field takes whatever
    // class the layout declares.
    target.rlRidderLayout = Utils.findRequiredView(source, R.id.rl_ridder_layout, "field 'rlRidderLayout'");
    // ivTurnRidder is the fourth and last view bound both as a field and for clicks; every binding
    // after it is for clicks only.
    view = Utils.findRequiredView(source, R.id.iv_turn_ridder, "field 'ivTurnRidder' and method 'ridderTurnClickEvent'");
    target.ivTurnRidder = Utils.castView(view, R.id.iv_turn_ridder, "field 'ivTurnRidder'", ImageView.class);
    view2131165249 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ridderTurnClickEvent(p0);
      }
    });
    // Click-only binding: the view is not stored on the activity, only in this binder's private
    // field for unbind.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'backClickEvent'");
    view2131165184 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backClickEvent(p0);
      }
    });
    // Three views share takePhotoClickEvent. The handler gets the clicked view as p0, which is how
    // it can tell the plain, vr1 and vr2 buttons apart. The iv_record ids go to
    // takePhotoClickEvent.
    view = Utils.findRequiredView(source, R.id.iv_record, "method 'takePhotoClickEvent'");
    view2131165228 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhotoClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record_vr1, "method 'takePhotoClickEvent'");
    view2131165229 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhotoClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_record_vr2, "method 'takePhotoClickEvent'");
    view2131165230 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhotoClickEvent(p0);
      }
    });
    // The iv_camera id and its vr1 and vr2 copies share recordClickEvent, and again only p0 tells
    // them apart.
    view = Utils.findRequiredView(source, R.id.iv_camera, "method 'recordClickEvent'");
    view2131165201 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_camera_vr1, "method 'recordClickEvent'");
    view2131165202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_camera_vr2, "method 'recordClickEvent'");
    view2131165203 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordClickEvent(p0);
      }
    });
    // iv_thv_one, iv_thv_two and iv_thv_three all call browseFileClickEvent, which must use p0 to
    // know which one was tapped.
    view = Utils.findRequiredView(source, R.id.iv_thv_one, "method 'browseFileClickEvent'");
    view2131165244 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.browseFileClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_thv_two, "method 'browseFileClickEvent'");
    view2131165246 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.browseFileClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_thv_three, "method 'browseFileClickEvent'");
    view2131165245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.browseFileClickEvent(p0);
      }
    });
    // ll_gyro_on and ll_speek are bound for clicks only. ivSpeek above belongs to a separate id,
    // iv_speek, and is bound as a field only.
    view = Utils.findRequiredView(source, R.id.ll_gyro_on, "method 'gyroOnEventClick'");
    view2131165255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gyroOnEventClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_speek, "method 'speekClickEvent'");
    view2131165259 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.speekClickEvent(p0);
      }
    });
    // Each of the four lr flip and side views calls a handler of its own, unlike the shared photo,
    // record and browse buttons.
    view = Utils.findRequiredView(source, R.id.v_lr_flip_left, "method 'lrFlipLeftClickEvent'");
    view2131165311 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrFlipLeftClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_lr_flip_right, "method 'lrFlipRightClickEvent'");
    view2131165312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrFlipRightClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_lr_side_left, "method 'lrSideLeftClickEvent'");
    view2131165313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrSideLeftClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_lr_side_right, "method 'lrSideRightClickEvent'");
    view2131165314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lrSideRightClickEvent(p0);
      }
    });
    // Four fb views, an up and a down on each side, each with its own handler.
    view = Utils.findRequiredView(source, R.id.v_fb_up, "method 'fbUpClickEvent'");
    view2131165309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbUpClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_fb_down, "method 'fbDownClickEvent'");
    view2131165307 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbDownClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_fb_up_left, "method 'fbUpLeftClickEvent'");
    view2131165310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbUpLeftClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.v_fb_down_left, "method 'fbDownLeftClickEvent'");
    view2131165308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fbDownLeftClickEvent(p0);
      }
    });
    // The three onekey views (up, stop, down) each call a separate handler.
    view = Utils.findRequiredView(source, R.id.iv_onekey_up, "method 'onekeyUpClickEvent'");
    view2131165223 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onekeyUpClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_onekey_stop, "method 'onekeyStopClickEvent'");
    view2131165222 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onekeyStopClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_onekey_down, "method 'onekeyDownClickEvent'");
    view2131165221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onekeyDownClickEvent(p0);
      }
    });
    // iv_setting takes the click through settingClickEvent; llSettings, bound earlier from
    // ll_setting, has no listener.
    view = Utils.findRequiredView(source, R.id.iv_setting, "method 'settingClickEvent'");
    view2131165236 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingClickEvent(p0);
      }
    });
    // revBackClickEvent is reached only through iv_rev_back.
    view = Utils.findRequiredView(source, R.id.iv_rev_back, "method 'revBackClickEvent'");
    view2131165231 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.revBackClickEvent(p0);
      }
    });
    // backToMain is shared by iv_turn_2d and its vr1 copy; there is no vr2 view for it.
    view = Utils.findRequiredView(source, R.id.iv_turn_2d, "method 'backToMain'");
    view2131165247 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToMain(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_turn_2d_vr1, "method 'backToMain'");
    view2131165248 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToMain(p0);
      }
    });
    // d3kClickEvent is reached only through iv_3k_vision.
    view = Utils.findRequiredView(source, R.id.iv_3k_vision, "method 'd3kClickEvent'");
    view2131165197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.d3kClickEvent(p0);
      }
    });
    // ll_no_head and iv_gyro_calibration below each call their own handler.
    view = Utils.findRequiredView(source, R.id.ll_no_head, "method 'noHeadClickEvent'");
    view2131165256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.noHeadClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_gyro_calibration, "method 'gyroCalibrationClickEvent'");
    view2131165212 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gyroCalibrationClickEvent(p0);
      }
    });
    // The last four bindings belong to the orbit views: fly, exit, stop and speed.
    view = Utils.findRequiredView(source, R.id.iv_draw_fly, "method 'flyOrbitClickEvent'");
    view2131165205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.flyOrbitClickEvent(p0);
      }
    });
    // iv_back is a different id from btn_back: this one calls exitObritClickEvent, while btn_back
    // calls backClickEvent.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'exitObritClickEvent'");
    view2131165198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitObritClickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_draw_stop, "method 'stopObritClickEvent'");
    view2131165280 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.stopObritClickEvent(p0);
      }
    });
    // Last binding. A new binding needs a private field above, a block here and a matching clear
    // in unbind, or its listener stays attached after unbind.
    view = Utils.findRequiredView(source, R.id.ll_draw_speed, "method 'orbitSpeedClickEvent'");
    view2131165253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.orbitSpeedClickEvent(p0);
      }
    });
  }

  /**
   * A subclass that overrides unbind must call this implementation.
   */
  @CallSuper
  @Override
  public void unbind() {
    // Copied to a local so the activity's fields can be cleared through it while this.target is
    // cleared last.
    T target = this.target;
    // Only a second call reaches this throw, because the first call sets target to null at its
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the activity holds none of these views, and any activity code that uses these
    // fields later gets null.
    target.pcvPowerControl = null;
    target.mSurfaceView = null;
    target.mSurfaceViewVr1 = null;
    target.mSurfaceViewVr2 = null;
    target.ivReview = null;
    target.sbFbTrim = null;
    target.sbFbTrimLeft = null;
    target.sbLrFlipTrim = null;
    target.sbLrSideTrim = null;
    target.rlBottom = null;
    target.ivSpeek = null;
    target.mScreenFlash = null;
    target.ivScaleSpeed = null;
    target.ivLimitedHigh = null;
    target.iv360flip = null;
    target.llSettings = null;
    target.ivNoConnect = null;
    target.ivNoConnectVr1 = null;
    target.ivNoConnectVr2 = null;
    target.tvRecordTime = null;
    target.tvRecordTimeVr1 = null;
    target.tvRecordTimeVr2 = null;
    target.tvDrawSpeed = null;
    target.dovOrbitView = null;
    target.rbvPower = null;
    target.rbvDirection = null;
    target.rbvPowerLeft = null;
    target.rbvDirectionLeft = null;
    target.rlFbLeftMode = null;
    target.rlFbRightMode = null;
    // rlRidderLayout is cleared like the typed fields, even though it was bound untyped.
    target.rlRidderLayout = null;
    target.ivTurnRidder = null;

    // Removing each listener drops that listener's reference to target, so a view that outlives
    // the activity no longer keeps it reachable; the private field is then cleared as well.
    view2131165235.setOnClickListener(null);
    view2131165235 = null;
    view2131165215.setOnClickListener(null);
    view2131165215 = null;
    view2131165195.setOnClickListener(null);
    view2131165195 = null;
    view2131165249.setOnClickListener(null);
    view2131165249 = null;
    // Click-only views are released the same way, in the order the constructor bound them.
    view2131165184.setOnClickListener(null);
    view2131165184 = null;
    view2131165228.setOnClickListener(null);
    view2131165228 = null;
    view2131165229.setOnClickListener(null);
    view2131165229 = null;
    view2131165230.setOnClickListener(null);
    view2131165230 = null;
    view2131165201.setOnClickListener(null);
    view2131165201 = null;
    view2131165202.setOnClickListener(null);
    view2131165202 = null;
    view2131165203.setOnClickListener(null);
    view2131165203 = null;
    view2131165244.setOnClickListener(null);
    view2131165244 = null;
    view2131165246.setOnClickListener(null);
    view2131165246 = null;
    view2131165245.setOnClickListener(null);
    view2131165245 = null;
    view2131165255.setOnClickListener(null);
    view2131165255 = null;
    view2131165259.setOnClickListener(null);
    view2131165259 = null;
    // Views with handlers of their own are released just like the shared ones; no view is skipped.
    view2131165311.setOnClickListener(null);
    view2131165311 = null;
    view2131165312.setOnClickListener(null);
    view2131165312 = null;
    view2131165313.setOnClickListener(null);
    view2131165313 = null;
    view2131165314.setOnClickListener(null);
    view2131165314 = null;
    view2131165309.setOnClickListener(null);
    view2131165309 = null;
    view2131165307.setOnClickListener(null);
    view2131165307 = null;
    view2131165310.setOnClickListener(null);
    view2131165310 = null;
    view2131165308.setOnClickListener(null);
    view2131165308 = null;
    view2131165223.setOnClickListener(null);
    view2131165223 = null;
    view2131165222.setOnClickListener(null);
    view2131165222 = null;
    view2131165221.setOnClickListener(null);
    view2131165221 = null;
    view2131165236.setOnClickListener(null);
    view2131165236 = null;
    view2131165231.setOnClickListener(null);
    view2131165231 = null;
    // Both backToMain views lose their listener separately, since each was given its own listener.
    view2131165247.setOnClickListener(null);
    view2131165247 = null;
    view2131165248.setOnClickListener(null);
    view2131165248 = null;
    view2131165197.setOnClickListener(null);
    view2131165197 = null;
    view2131165256.setOnClickListener(null);
    view2131165256 = null;
    view2131165212.setOnClickListener(null);
    view2131165212 = null;
    view2131165205.setOnClickListener(null);
    view2131165205 = null;
    view2131165198.setOnClickListener(null);
    view2131165198 = null;
    view2131165280.setOnClickListener(null);
    view2131165280 = null;
    // The last clickable view is released here.
    view2131165253.setOnClickListener(null);
    view2131165253 = null;

    // Marks this binder as used up; any further unbind throws at the guard above.
    this.target = null;
  }
}
