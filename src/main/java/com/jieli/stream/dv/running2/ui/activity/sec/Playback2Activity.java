/*
 * Runs a flying-camera control screen. Live frames from the device's stream arrive at
 * realtimePlayerListener and are drawn to one surface, or in 3D mode to two side-by-side surfaces;
 * when the device has no card, the same frames can also feed a local recording or a photo capture.
 * The sticks, the throttle slider, drawn flight paths and voice phrases each store control values
 * in fields and send a message code to mCmdHandler, which reads those fields when it handles the
 * message and sends them as UDP commands; settings such as trims, speed and height hold go over
 * the TCP ClientManager connection. Device notices reach onNotifyListener, which updates the
 * record state, opens and closes the stream, downloads the file list and receives video covers;
 * thumbnailRequestQueue keeps the cover request order so each received frame is matched to the
 * file at its head. onResume reopens the stream in preview mode and onPause closes and releases
 * it.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.lib.dv.control.UDPClientImpl;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.intercom.IntercomManager;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.model.PictureInfo;
import com.jieli.lib.dv.control.player.OnFrameListener;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.jieli.lib.dv.control.projection.OnSendStateListener;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.dv.control.utils.Dlog;
import com.jieli.media.codec.FrameCodec;
import com.jieli.media.codec.bean.MediaMeta;
import com.jieli.stream.dv.running2.audio.AudioRecordManager;
import com.jieli.stream.dv.running2.bean.DeviceSettingInfo;
import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.bean.RequestFileInfo;
import com.jieli.stream.dv.running2.bean.ThumbnailInfo;
import com.jieli.stream.dv.running2.data.OnRecordStateListener;
import com.jieli.stream.dv.running2.data.OnVideoCaptureListener;
import com.jieli.stream.dv.running2.data.VideoCapture;
import com.jieli.stream.dv.running2.data.VideoRecord;
import com.jieli.stream.dv.running2.interfaces.OnClickStateListener;
import com.jieli.stream.dv.running2.task.DebugHelper;
import com.jieli.stream.dv.running2.task.IDebugListener;
import com.jieli.stream.dv.running2.ui.adapter.CoverAdapter;
import com.jieli.stream.dv.running2.ui.base.BaseActivity;
import com.jieli.stream.dv.running2.ui.dialog.NotifyDialog;
import com.jieli.stream.dv.running2.ui.dialog.WaitingDialog;
import com.jieli.stream.dv.running2.ui.widget.PopupMenu;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.Dbug;
import com.jieli.stream.dv.running2.util.PreferencesHelper;
import com.jieli.stream.dv.running2.util.ThumbnailManager;
import com.jieli.stream.dv.running2.util.ThumbnailRequestQueue;
import com.jieli.stream.dv.running2.util.TimeFormate;
import com.jieli.stream.dv.running2.util.ToastUtil;
import com.jieli.stream.dv.running2.util.UdpClientManager;
import com.jieli.stream.dv.running2.util.json.JSonManager;
import com.jieli.stream.dv.running2.util.json.listener.OnCompletedListener;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.ui.widget.DrawOrbitView;
import com.lanlavia.zxufo.ui.widget.MjpegView;
import com.lanlavia.zxufo.ui.widget.PowerControl2View;
import com.lanlavia.zxufo.ui.widget.RenderView;
import com.lanlavia.zxufo.ui.widget.VerticalPageSeekBar;
import com.lanlavia.zxufo.utils.CalcUtil;
import com.lanlavia.zxufo.utils.Logger;
import com.lanlavia.zxufo.utils.ShareUtil;
import com.lanlavia.zxufo.utils.TimeFormater;
import com.lanlavia.zxufo.utils.Tshow;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The activity is its own listener for microphone buffers (onRecord, onState), intercom send
 * state, accelerometer readings and speech results. These callbacks therefore share the activity's
 * fields with the handlers below. The recognition callbacks only act while voice control is
 * switched on. Sensor readings only move the direction stick while the gyro switch is on.
 */
public class Playback2Activity extends BaseActivity implements View.OnClickListener, AudioRecordManager.RecorderListener, OnSendStateListener, SensorEventListener, RecognitionListener {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Codes handled by mHandler. The click handlers remove any pending copy before posting one
     * with a 100 ms delay, so several quick taps collapse into a single take-video or take-photo
     * action.
     */
    private static final int MSG_TAKE_VIDEO = 0x0A00;
    private static final int MSG_TAKE_PHOTO = 0x0A01;
    private static final int MSG_LOAD_DEV_THUMBS = 0x0A02;
    /**
     * Sent once a second by TimeTask to mCmdHandler, which advances the REC clock on all three
     * record-time labels.
     */
    private static final int TIMER_UPDATE = 0x0104;
    private static final int MSG_RT_VOICE_CONTROL = 0x0A03;
    //视频模式
    private static final int MODE_PREVIEW = 0x0101;
    /**
     * Chosen in onCreate when the launching intent carries a file_info extra. In this mode
     * updateModeUI closes the stream and hides the main surface. handlerVideoUI and
     * syncDeviceState return at once in this mode.
     */
    private static final int MODE_BROWSE = 0x0102;
    /**
     * mCmdHandler code that carries one drawn-path segment (x, x1, y, y1 and time in a Bundle)
     * from the drawFly thread to the main thread, where moveAnima animates the orbit marker.
     */
    private static final int MSG_FLY_ORBIT_DRAW = 35;
    private static final int CENTER = 1104;
    /**
     * Name of the grammar search. setupRecognizer registers the search under this name and reset
     * starts listening with it, so both must use the same string.
     */
    private static final String KEYPHRASE = "control";
    /**
     * Modes for showOperationFileDialog: 0 asks to delete the file, 1 asks to lock or unlock it.
     */
    private static final int OP_DELETE_FILE = 0;
    private static final int OP_LOCK_FILE = 1;
    /**
     * Throttle slider shown in the draw-orbit overlay. Its scale is always set to power / 255, so
     * it mirrors the throttle stick.
     */
    @BindView(R.id.pcv_control)
    PowerControl2View pcvPowerControl;
    @BindView(R.id.mv_surface)
    MjpegView mSurfaceView;
    @BindView(R.id.mv_surface_vr1)
    MjpegView mSurfaceViewVr1;
    @BindView(R.id.mv_surface_vr2)
    MjpegView mSurfaceViewVr2;
    @BindView(R.id.iv_review)
    ImageView ivReview;
    /**
     * Forward/back trim bar for the right-handed layout. sbFbTrimLeft is its twin for the
     * left-handed layout. Both show fbTrimParam out of 20, and initViews disables them, so only
     * the trim buttons change them.
     */
    @BindView(R.id.sb_fb_trim)
    VerticalPageSeekBar sbFbTrim;
    @BindView(R.id.sb_fb_trim_left)
    VerticalPageSeekBar sbFbTrimLeft;
    @BindView(R.id.sb_lr_flip_trim)
    SeekBar sbLrFlipTrim;
    @BindView(R.id.sb_lr_side_trim)
    SeekBar sbLrSideTrim;
    /**
     * Base spacing for commands. Chained UDP sends follow each other by DELAY_TIME / 2 (50 ms).
     * Stop and landing repeat at 0, 100 and 200 ms. syncControlValue staggers its settings in 100
     * ms steps.
     */
    private static final long DELAY_TIME = 100L;
    private static final int MSG_PROJECTION_CONTROL = 0x0A02;
    /**
     * Used only to format cover-frame times in the log.
     */
    private static final SimpleDateFormat yyyyMMddHHmmss = TimeFormate.yyyyMMddHHmmss;
    /**
     * Handled by mCmdHandler: creates the UDP client to the device on port 2228. It is sent once
     * from onCreate and again whenever a chained UDP send reports a code other than 1, so the link
     * is rebuilt after a failure.
     */
    private static final int MSG_UDP_INIT = 0x0115;
    /**
     * mHandler reschedules this code every second while stream debugging runs, reporting and then
     * zeroing fps.
     */
    private static final int MSG_FPS_COUNT = 0x0A05;
    /**
     * Seconds shown in the REC label. The field is static, so it is shared across instances of the
     * activity. hideRecordingUI resets it to 0, so each recording starts from 00.
     */
    private static int recordTimeCount = 0;
    private static final int MSG_CYC_SAVE_VIDEO = 0x0A04;
    /**
     * Created in onCreate with reference counting turned off. A single release frees it no matter
     * how many times showVideoUI acquired it.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Created lazily by showWaitingDialog. dismissWaitingDialog drops it, so the next show builds
     * a fresh dialog.
     */
    private WaitingDialog mWaitingDialog;
    private WaitingDialog mAdjustingDialog;
    private NotifyDialog mErrorDialog;

    /**
     * One-second ticker thread behind the REC clock. A finished Thread cannot be started again, so
     * stopLocalRecording and onDestroy stop it and drop it, and showRecordingUI builds a new one.
     */
    private TimeTask mTimeTask;
    @BindView(R.id.tl_bottom)
    RelativeLayout rlBottom;

    /**
     * Receiver of the device's live stream. isPlaying is true only while it exists and is
     * receiving. createStream builds it, closeRTS closes it, and onPause also unregisters the
     * listener and releases it.
     */
    private RealtimeStream mRealtimeStream;
    /**
     * Cover receiver obtained from ThumbnailManager when a cover transfer starts.
     * stopThumbnailReceive and onDestroy close it.
     */
    private VideoThumbnail mVideoThumbnail;
    /**
     * Grabs one frame from the live stream as a photo when the device has no card. It is created
     * on the first such photo, reused afterwards, and destroyed by closeRTS.
     */
    private VideoCapture mVideoCapture;
    /**
     * Local recorder of stream frames, used when the device has no card. startLocalRecording
     * creates it and stopLocalRecording closes and drops it.
     */
    private VideoRecord mRecordVideo;
    /**
     * Cover list built in initUI. Items are ThumbnailInfo objects added by requestVideoThumbnail
     * and removed on FILES_DELETE notices.
     */
    private CoverAdapter mAdapter;
    private DebugHelper mDebugHelper;
    private PopupMenu popupMenu;
    private NotifyDialog mDeleteFileDialog;
    private NotifyDialog mStopLocalRecordingDialog;
    private NotifyDialog mLocalRecordingDialog;
    private NotifyDialog operationFileDialog;
    private IntercomManager intercomManager;
    /**
     * Converts received non-AVI cover frames to JPEG. Its results come back through
     * mOnFrameCodecListener. onDestroy detaches the listener before destroying it.
     */
    private FrameCodec mFrameCodec = null;
    @BindView(R.id.iv_speek)
    ImageView ivSpeek;
    @BindView(R.id.fl_flash_frame)
    FrameLayout mScreenFlash;
    /**
     * Video files of the current camera, newest first. tryToParseData sorts the list. VIDEO_FINISH
     * inserts new recordings in that order, and FILES_DELETE removes entries by path.
     */
    private List<FileInfo> mFileInfoList;
    private SpeechRecognizer recognizer;
    /**
     * Paths sent in the latest delete request. Each FILES_DELETE notice removes its path. When the
     * list is empty and isDeleteAll is set, the bulk delete is treated as finished.
     */
    private List<String> mReady2DeleteList = new ArrayList<>();
    private AudioRecordManager mAudioRecordManager;
    /**
     * The value 2 selects the rear values in getCameraLevel, getVideoRate and updateTopTv.
     * requestFileMsgText and checkCameraType refresh it from the device settings.
     */
    private int mCameraType = 1;//当前选择的摄像头
    // 1: recording, 2: idle
    private int recordStatus = -1;
    /**
     * True from VideoRecord's onPrepared until stopLocalRecording. Stream frames are written to
     * the local recording only while it is set.
     */
    private boolean isRecordPrepared = false;
    /**
     * Set when a local photo is requested. The next video frame is then handed to mVideoCapture,
     * and the capture listener clears the flag on completion or failure.
     */
    private boolean isCapturePrepared = false;
    /**
     * State of the "delete all" checkbox in the delete dialog. Confirming only deletes when it is
     * true.
     */
    private boolean isChecked = false;
    /**
     * Set once the device accepts a delete-all request. While set, FILES_DELETE notices do not
     * request more covers, and it clears when mReady2DeleteList empties.
     */
    private boolean isDeleteAll = false;
    /**
     * Mirrors of the device's projection and intercom state. syncDeviceState compares them with
     * the settings and updates the UI only on a change.
     */
    private boolean isProjection;
    private boolean isRtVoiceOpen;
    /**
     * Read from the "rtsp_state" preference in onCreate. It chooses between the RTSP player path
     * and the device's own stream, and local record, photo and intercom actions refuse to run
     * while it is set.
     */
    private boolean isRtspEnable;
    /**
     * Set when a stream resolution change is requested outside RTSP mode. A successful
     * CLOSE_RT_STREAM notice then reopens the stream, and the reported size in updateResolutionUI
     * clears it; an error notice abandons it.
     */
    private boolean isAdjustResolution;
    /**
     * Set between onPause and onResume. handleAutoPlay does nothing while it is set.
     */
    private boolean isOnPause = false;
    private int playbackMode;
    /**
     * 20 dp in pixels. A touch whose finger moves further than this between down and up counts as
     * a drag, not a tap.
     */
    private int threshold;
    /**
     * Cover requests still waiting for frames, in the order they were sent. Each received frame is
     * matched to the head, so entries are only removed from the front.
     */
    private ThumbnailRequestQueue thumbnailRequestQueue = new ThumbnailRequestQueue();
    /**
     * Speed step 1 to 3, indexed into speedRes as speed - 1. scaleClickEvent cycles it, and it is
     * copied to and from BaseApplication.speed.
     */
    private int speed = 1;
    private int[] speedRes = new int[]{R.mipmap.san, R.mipmap.liu, R.mipmap.bai};
    @BindView(R.id.iv_scale)
    ImageView ivScaleSpeed;
    @BindView(R.id.iv_limited_high)
    ImageView ivLimitedHigh;
    @BindView(R.id.iv_360_flip)
    ImageView iv360flip;
    private int[] videoQualityRes = new int[]{R.mipmap.de_low, R.mipmap.de_mid, R.mipmap.de_high};
    private int videoQuality = 1;
    /**
     * Time of the last REC clock step. It starts at 0, so the first TIMER_UPDATE always counts;
     * later ticks arriving within 1000 ms of the last step are ignored.
     */
    private long timestamp = 0;
    @BindView(R.id.ll_setting)
    LinearLayout llSettings;
    //top 3viewer
    @BindView(R.id.iv_no_connect)
    ImageView ivNoConnect;
    @BindView(R.id.iv_no_connect_vr1)
    ImageView ivNoConnectVr1;
    @BindView(R.id.iv_no_connect_vr2)
    ImageView ivNoConnectVr2;
    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;
    @BindView(R.id.tv_record_time_vr1)
    TextView tvRecordTimeVr1;
    @BindView(R.id.tv_record_time_vr2)
    TextView tvRecordTimeVr2;

    /**
     * Height hold. It is sent as "1" when on and "2" when off. When on, the throttle stick no
     * longer springs to the bottom and the bottom bar is shown.
     */
    private boolean isLimitedHeight = false;
    /**
     * Whether the control panel is shown. The SWITCH command sends "1" when shown and "2" when
     * hidden.
     */
    private boolean isShowRidder = true;
    /**
     * Guard for the 360 flip. It is false for one second after a flip, so taps during that second
     * are ignored.
     */
    private boolean isFlip = true;
    /**
     * Voice control switch. Recognized phrases are acted on only while it is true, even though the
     * recognizer keeps listening.
     */
    private boolean isSpeek = false;
    boolean isAutoSaveParam = false;
    /**
     * Trim values, each 0 to 20 with 10 as centre. initVariables loads them from preferences when
     * auto-save is on, and calibration resets all three to 10.
     */
    private int lrFlipTrimParam = 10;
    private int lrSideTrimParam = 10;
    private int fbTrimParam = 10;
    /**
     * One lock shared by take-off, stop and landing. Pressing any of them blocks all three for 2
     * seconds.
     */
    private boolean upStopDownLock = false;
    private boolean isShowSetting = false;
    private boolean isRevBack = false;
    private boolean isGroyOn = false;//陀螺仪默认关
    /**
     * Left-handed layout flag, read from preferences and applied by showLeftModeView.
     */
    private boolean isLeftMode = false;
    /**
     * When true, frames are shown on the two side-by-side surfaces instead of the single main
     * surface.
     */
    private boolean is3DMode = false;
    /**
     * Headless mode, sent as "1" when on and "2" when off.
     */
    private boolean isNoHead = false;
    private boolean isShowOrbit = false;
    private boolean is720pReview = false;
    private boolean is1080pCmd = false;
    /**
     * Decides the 1280x720 branch of the DEVICE_USER_COMMAND ppi handling.
     */
    private boolean isSupport720P = false;
    private boolean isHasResoulutonCmd = false;
    private boolean isCardOnline = false;
    /**
     * Milliseconds per pixel when replaying a drawn path. It cycles 2, 5, 10. At 2, a 100-pixel
     * segment lasts 200 ms.
     */
    private double orbitSpeedScale = 2.0;
    @BindView(R.id.iv_draw_speed)
    TextView tvDrawSpeed;
    @BindView(R.id.dov_draw_view)
    DrawOrbitView dovOrbitView;
    /**
     * Right-handed sticks: rbvPower drives throttle and rotation, rbvDirection drives sideways and
     * forward/back movement. The left-handed copies use the same listeners, so both layouts share
     * one set of values.
     */
    @BindView(R.id.rbv_power)
    RenderView rbvPower;
    @BindView(R.id.rbv_direction)
    RenderView rbvDirection;
    //左手模式
    @BindView(R.id.rbv_power_left)
    RenderView rbvPowerLeft;
    /**
     * Left-handed move stick. Only one set of sticks is visible at a time.
     */
    @BindView(R.id.rbv_direction_left)
    RenderView rbvDirectionLeft;
    @BindView(R.id.rl_fb_left_mode)
    RelativeLayout rlFbLeftMode;
    @BindView(R.id.rl_fb_right_mode)
    RelativeLayout rlFbRightMode;
    @BindView(R.id.rl_ridder_layout)
    View rlRidderLayout;
    // Drawn paths waiting for drawFly, oldest first; each replay takes its own.
    private final Queue<List<Point>> drawlists = new ConcurrentLinkedQueue<>();
    /**
     * Replay switch for drawn paths. onUp sets it and onCancle clears it, and drawFly stops at the
     * next segment once it is false.
     */
    private boolean isShowEffice = true;
    /**
     * Animators for the current segment of the orbit marker. Each new segment replaces them.
     */
    private ValueAnimator valueAnimatorX;
    private ValueAnimator valueAnimatorY;
    private SensorManager mSensorMgr = null;
    private Sensor mSensor = null;
    //声音
    private SoundPool sp;
    /**
     * Sound ids from initSound: music is the trim step click, musicOk marks trim values 0, 10 and
     * 20, and musicPhone is the shutter.
     */
    private int music;
    private int musicOk;
    private int musicPhone;
    private boolean isIJKPlayerOpen = false;
    private boolean isIJKPlayerOpen1 = false;
    private boolean isIJKPlayerOpen2 = false;
    /**
     * Runs drawFly replays, which sleep between segments and so cannot run on the main thread.
     * Created at the end of onCreate.
     */
    public ExecutorService threadPool;
    /**
     * Video frames counted by onVideo while debugging is on. MSG_FPS_COUNT reports the count and
     * zeroes it each second.
     */
    private int fps;
    private boolean isStartDebug;
    @BindView(R.id.iv_turn_ridder)
    ImageView ivTurnRidder;
    /**
     * Built with the default constructor while the activity is created on the main thread, so all
     * command messages run there in order. Each case reads the control fields when it is handled,
     * not when it was posted, so the latest stick values are the ones sent.
     */
    Handler mCmdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opens the UDP client to the device host on port 2228 and registers a listener
                // that only logs. This also runs after any failed chained UDP send.
                case MSG_UDP_INIT:
                    UDPClientImpl.getInstance(Playback2Activity.this).create(com.lanlavia.zxufo.Constants.DEVICE_HOST, 2228);
                    UDPClientImpl.getInstance(Playback2Activity.this).registerNotifyListener(new OnNotifyListener() {
                        @Override
                        public void onNotify(NotifyInfo notifyInfo) {
                            Logger.e(TAG, "[UdpClientManager] onNotify notifyInfo " + notifyInfo);
                        }
                    });
                    break;
                case MSG_FLY_ORBIT_DRAW://画飞行轨迹
                    // drawFly packs the segment start (x, y), end (x1, y1) and duration into the
                    // Bundle.
                    Bundle data = msg.getData();
                    int x = data.getInt("x");
                    int x1 = data.getInt("x1");
                    int y = data.getInt("y");
                    int y1 = data.getInt("y1");
                    long time = data.getLong("time");

                    moveAnima(x, y, x1, y1, time);
                    break;
                // Example: TimeTask ticks at 0 s and 1.0 s both advance the clock, while a stray
                // tick 0.5 s after a step is skipped.
                case TIMER_UPDATE:
                    long currentMil = System.currentTimeMillis();
                    if (currentMil - timestamp >= 1000L) {
                        recordTimeCount++;
                        String timeText = TimeFormater.secondCount2Time(recordTimeCount);
                        // Only the main label is null-checked. All three labels belong to the same
                        // layout.
                        if (tvRecordTime != null) {
                            tvRecordTime.setText("REC " + timeText);
                            tvRecordTimeVr1.setText("REC " + timeText);
                            tvRecordTimeVr2.setText("REC " + timeText);
                        }
                        timestamp = currentMil;
                    }
                    break;
                // Sends the throttle. On success, the rotation command follows 50 ms later through
                // TRUN, so one POWER message updates both axes of the power stick. On failure, UDP
                // is rebuilt and no rotation is sent.
                case POWER:
                    sendUdpCmd("DEVICE_USER_THROTTLE", "throttle", power + "", new SendResponse() {
                        @Override
                        public void onResponse(@Code.ResponseCode Integer code) {
                            if (code != 1) {
                                mCmdHandler.sendEmptyMessage(MSG_UDP_INIT);
                            } else {
                                mCmdHandler.sendEmptyMessageDelayed(TRUN, DELAY_TIME / 2);
                            }
                        }
                    });
                    break;

                // Sends the sideways value. On success, FRONT_BACK follows 50 ms later, so one
                // FLAP message sends both axes of the move stick. fbMove is read when FRONT_BACK
                // runs.
                case FLAP:
                    Logger.d(TAG, " handler send --> FLAP");
                    sendUdpCmd("DEVICE_USER_SIDEWARD", "sideward", lrMove + "", new SendResponse() {
                        @Override
                        public void onResponse(@Code.ResponseCode Integer code) {
                            if (code != 1) {
                                mCmdHandler.sendEmptyMessage(MSG_UDP_INIT);
                            } else {
                                mCmdHandler.sendEmptyMessageDelayed(FRONT_BACK, DELAY_TIME / 2);
                            }
                        }
                    });

                    break;
                case FRONT_BACK:
                    Logger.d(TAG, " handler send --> DEVICE_USER_FW_BW");
                    // Sent without a response check. The value is whatever fbMove holds 50 ms
                    // after the FLAP send.
                    sendUdpCmd("DEVICE_USER_FW_BW", "fw_bw", fbMove + "");
                    break;
                case TRUN:
                    // Rotation uses lrFlip from the power stick.
                    sendUdpCmd("DEVICE_USER_ROTATION", "rotation", lrFlip + "");
                    break;
                case DISPLAY_BACK:
                    // Sends a fixed "0" each time. revBackClickEvent keeps its own flag, but the
                    // command does not carry it.
                    sendTcpCmd("DEVICE_USER_CAMERA_REV", "camera_rev", "0");
                    break;
                case FLIP360:
                    sendTcpCmd("DEVICE_USER_360ROLL", "360roll", "0");
                    break;
                case SPEED:
                    // The settings from here down go over the TCP ClientManager connection, not
                    // UDP.
                    sendTcpCmd("DEVICE_USER_SPEED", "speed", speed + "");
                    break;
                case TRIM_LR:
                    sendTcpCmd("DEVICE_USER_SIDEWARD_FINE", "sideward_fine", lrSideTrimParam + "");
                    break;
                case TRIM_FB:
                    sendTcpCmd("DEVICE_USER_FWBW_FINE", "fwbw_fine", fbTrimParam + "");
                    break;
                case TRIM_FLIP_LR:
                    sendTcpCmd("DEVICE_USER_ROTATION_FINE", "rotation_fine", lrFlipTrimParam + "");
                    break;
                // Take-off goes once over TCP, while stop and landing below go three times over
                // UDP.
                case ONE_FLY://一键起飞
                    sendTcpCmd("DEVICE_USER_TAKEOFF", "takeoff", "0");
                    break;
                case ONE_STOP://一键停
                    // Stop is sent three times, at 0, 100 and 200 ms, because UDP gives no
                    // delivery guarantee.
                    sendUdpCmd("DEVICE_USER_STOP", "stop", "0");
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendUdpCmd("DEVICE_USER_STOP", "stop", "0");
                        }
                    }, DELAY_TIME);
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendUdpCmd("DEVICE_USER_STOP", "stop", "0");
                        }
                    }, DELAY_TIME * 2);

                    break;
                case ONE_FLOW://一键下降
                    // Landing is repeated three times like stop, with the same timing.
                    sendUdpCmd("DEVICE_USER_LANDING", "landing", "0");
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendUdpCmd("DEVICE_USER_LANDING", "landing", "0");
                        }
                    }, DELAY_TIME);
                    mCmdHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendUdpCmd("DEVICE_USER_LANDING", "landing", "0");
                        }
                    }, DELAY_TIME * 2);
                    break;
                case GYRO_CALIBRATION://校正
                    sendTcpCmd("DEVICE_USER_CALIBRATION", "calibration", "0");
                    break;
                // For height hold, headless and control panel, "1" means on and "2" means off.
                case LIMITED_HIGH:
                    sendTcpCmd("DEVICE_USER_HIGHLIMIT", "highlimit", isLimitedHeight ? "1" : "2");
                    break;
                case NO_HEAD:
                    sendTcpCmd("DEVICE_USER_HEADLESS", "headless", isNoHead ? "1" : "2");
                    break;
                case SWITCH:
                    sendTcpCmd("DEVICE_USER_CONTROL_PANEL", "control_panel", isShowRidder ? "1" : "2");
                    break;
                // Voice direction commands use this case. Sideways is sent three times, and the
                // third send's success chains FRONT_BACK 50 ms later.
                case FLAP3:
                    sendUdpCmd("DEVICE_USER_SIDEWARD", "sideward", lrMove + "");
                    sendUdpCmd("DEVICE_USER_SIDEWARD", "sideward", lrMove + "");
                    sendUdpCmd("DEVICE_USER_SIDEWARD", "sideward", lrMove + "", new SendResponse() {
                        @Override
                        public void onResponse(@Code.ResponseCode Integer code) {
                            if (code != 1) {
                                mCmdHandler.sendEmptyMessage(MSG_UDP_INIT);
                            } else {
                                mCmdHandler.sendEmptyMessageDelayed(FRONT_BACK, DELAY_TIME / 2);
                            }
                        }
                    });
                    break;
                // Voice forward/back sends fw_bw three times in a row with no response chaining.
                case FRONT_BACK3:
                    sendUdpCmd("DEVICE_USER_FW_BW", "fw_bw", fbMove + "");
                    sendUdpCmd("DEVICE_USER_FW_BW", "fw_bw", fbMove + "");
                    sendUdpCmd("DEVICE_USER_FW_BW", "fw_bw", fbMove + "");
                    break;
                // Throttle from the draw-overlay slider. It has no rotation follow-up, unlike
                // POWER.
                case POWER_DRAW_ORBIT:
                    sendUdpCmd("DEVICE_USER_THROTTLE", "throttle", power + "", new SendResponse() {
                        @Override
                        public void onResponse(@Code.ResponseCode Integer code) {
                            if (code != 1) {
                                mCmdHandler.sendEmptyMessage(MSG_UDP_INIT);
                            }
                        }
                    });
                    break;
                // Reschedules itself every 1000 ms, so one HEART_BEAT message keeps the heartbeat
                // going until the message is removed from the queue.
                case HEART_BEAT:
                    sendUdpCmd("DEVICE_USER_UDPHEART", "udpheart", "0");
                    sendEmptyMessageDelayed(HEART_BEAT, 1000);
                    break;
            }
        }
    };
    /**
     * Handles the camera actions (video, photo, intercom, cyclic save, fps report). onDestroy
     * clears it and sets it to null, which is why callers check it for null.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (null != msg) {
                switch (msg.what) {
                    case MSG_TAKE_VIDEO:
                        // With a card, the device records and photographs. Without a card, the app
                        // records or captures the live stream locally.
                        if (BaseApplication.getApplication().isSdcardExist()) {
                            // 1 sends stop (false) and 2 sends start (true), so the button toggles
                            // the device's recording. 0 shows a tip, and -1 matches no case and
                            // does nothing.
                            switch (recordStatus) {
                                case 0:
                                    ToastUtil.showToastShort(getString(R.string.open_video_tip));
                                    return false;
                                case 1:
                                    ClientManager.getClient().tryToRecordVideo(false, new SendResponse() {
                                        @Override
                                        public void onResponse(@Code.ResponseCode Integer code) {
                                            if (code != 1) {
                                                Dbug.e(TAG, "STATUS_RECORDING Send failed");
                                            }
                                        }
                                    });
                                    break;
                                case 2:
                                    ClientManager.getClient().tryToRecordVideo(true, new SendResponse() {
                                        @Override
                                        public void onResponse(@Code.ResponseCode Integer code) {
                                            if (code != 1) {
                                                Dbug.e(TAG, "STATUS_RECORDING Send failed");
                                            }
                                        }
                                    });
                                    break;
                            }
                        } else {
                            // Local recording needs frames, so the stream must be receiving and
                            // not in RTSP mode. isFastDoubleClick(2000) refuses a second toggle
                            // within 2 seconds.
                            if (isPlaying()) {
                                if (isRtspEnable) {
                                    ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                                    return false;
                                }
                                if (!AppUtils.isFastDoubleClick(2000)) {
                                    if (isRecordPrepared) {//stop
                                        stopLocalRecording();
                                    } else {
                                        showLocalRecordDialog();
                                    }
                                } else {
                                    ToastUtil.showToastShort(getString(R.string.dialod_wait));
                                }
                            } else {
                                ToastUtil.showToastShort(getString(R.string.open_rts_tip));
                            }
                        }
                        break;
                    case MSG_TAKE_PHOTO:
                        Dbug.e(TAG, "MSG_TAKE_PHOTO BaseApplication.getApplication().isSdcardExist()" + BaseApplication.getApplication().isSdcardExist());
                        if (BaseApplication.getApplication().isSdcardExist()) {
                            ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                                @Override
                                public void onResponse(@Code.ResponseCode Integer code) {
                                    if (code != 1) {
                                        Dbug.e(TAG, "MSG_TAKE_PHOTO Send failed");
                                    }
                                }
                            });
                        } else {
                            if (isPlaying()) {
                                if (isRtspEnable) {
                                    ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                                    return false;
                                }
                                // The capture object is built once. Setting isCapturePrepared
                                // tells onVideo to pass it the next frame.
                                if (mVideoCapture == null) {
                                    mVideoCapture = new VideoCapture();
                                    mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {
                                        @Override
                                        public void onCompleted() {
                                            isCapturePrepared = false;
                                        }

                                        @Override
                                        public void onFailed() {
                                            isCapturePrepared = false;
                                            ToastUtil.showToastShort(getString(R.string.failure_photo));
                                        }
                                    });
                                }
                                shootSound();
                                isCapturePrepared = true;
                            } else {
                                // The tip is suppressed while a resolution change has the stream
                                // closed on purpose.
                                if (!isAdjustResolution)
                                    ToastUtil.showToastShort(getString(R.string.open_rts_tip));
                            }
                        }
                        break;
                    case MSG_RT_VOICE_CONTROL:
                        if (isRtspEnable) {
                            ToastUtil.showToastLong(getString(R.string.not_supported_in_rtsp_mode));
                            return false;
                        }
                        // Asks for the opposite of the current intercom state. isRtVoiceOpen only
                        // changes when the RT_TALK_CTL notice reports the device's real state.
                        ClientManager.getClient().tryToRTIntercom(!isRtVoiceOpen, new SendResponse() {
                            @Override
                            public void onResponse(@Code.ResponseCode Integer code) {

                            }
                        });
                        break;
                    case MSG_CYC_SAVE_VIDEO:
                        // A cyclic save only makes sense while the device records (recordStatus
                        // 1).
                        if (recordStatus == 1) {
                            ClientManager.getClient().tryToSaveCycVideo(new SendResponse() {
                                @Override
                                public void onResponse(@Code.ResponseCode Integer code) {

                                }
                            });
                        } else {
                            ToastUtil.showToastShort(getString(R.string.no_video_tip));
                        }
                        break;
                    case MSG_FPS_COUNT:
                        // Reports the frames counted since the last tick, zeroes the counter and
                        // schedules the next report one second later.
                        updateDebugFps(fps);
                        fps = 0;
                        mHandler.removeMessages(MSG_FPS_COUNT);
                        mHandler.sendEmptyMessageDelayed(MSG_FPS_COUNT, 1000);
                        break;
                }
            }
            return false;
        }
    });
    /**
     * Registered on the application context in onStart and unregistered in onStop, so it only
     * hears the format broadcast while the activity is visible.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == context || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            switch (intent.getAction()) {
                case "com.jieli.dv.running2_format_sdcard"://格式化sd卡
                    // After a format, the waiting dialog closes one second later.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitingDialog();
                        }
                    }, 1000);
                    handleTFOffline();
                    break;
            }
        }
    };
    private boolean isInitSpeek = false;
    int[] spRes = {R.id.tv_sp_cmd0, R.id.tv_sp_cmd1, R.id.tv_sp_cmd2, R.id.tv_sp_cmd3, R.id.tv_sp_cmd4, R.id.tv_sp_cmd5
            , R.id.tv_sp_cmd6, R.id.tv_sp_cmd7};

    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Receives the JPEG that mFrameCodec made from a cover frame. The frame belongs to the request
     * at the head of thumbnailRequestQueue, so the path in mediaMeta is checked against that head.
     */
    private final FrameCodec.OnFrameCodecListener mOnFrameCodecListener = new FrameCodec.OnFrameCodecListener() {
        @Override
        public void onCompleted(byte[] bytes, MediaMeta mediaMeta) {
            Dbug.i(TAG, "mOnFrameCodecListener");
            if (mediaMeta == null) return;
            RequestFileInfo requestFileInfo = thumbnailRequestQueue.peek();
            // A missing head, or a head for another path, means the queue and the received frames
            // are out of step. Receiving stops, and stopThumbnailReceive asks again for the files
            // returned by getFileInfos.
            if (requestFileInfo == null || (requestFileInfo.getFileInfo() != null && !mediaMeta.getPath().equals(requestFileInfo.getFileInfo().getPath()))) {
                Dbug.i(TAG, " mediaMeta.getPath err=" + mediaMeta.getPath());
                stopThumbnailReceive();
                return;
            }
            // The matched request is removed. Once none remain, the cover receiver is closed.
            thumbnailRequestQueue.poll();
            if (thumbnailRequestQueue.isEmpty()) {
                stopThumbnailReceive();
            }
            // Only covers (isContent false) are stored, under <app>/<uuid>/<camera
            // folder>/.thumbnail. An existing file is kept and the refresh is skipped.
            if (!requestFileInfo.isContent()) {
                String folder = AppUtils.getMediaDirectory(requestFileInfo.getFileInfo().getCameraType());
                String filePath = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(),
                        folder, ".thumbnail");
                File file = new File(filePath, AppUtils.getVideoThumbName(requestFileInfo.getFileInfo()));
                if (file.exists()) {
                    return;
                }
                AppUtils.bytesToFile(bytes, file.getPath());
            }
            // This callback can arrive off the main thread, so the list refresh is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateCoverFlowCarousel();
                }
            });
        }

        @Override
        public void onError(String s) {
            Dbug.i(TAG, "mOnFrameCodecListener err=" + s);
            // A failed conversion still consumes the head request, so the next frame is matched to
            // the next file.
            thumbnailRequestQueue.poll();
            if (thumbnailRequestQueue.isEmpty()) {
                stopThumbnailReceive();
            }
        }
    };
    private Runnable deleteFileRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAdapter == null) {
                return;
            }
        }
    };
    //切换摄像头
    private boolean isSwitchCamera;
    /**
     * Flips the camera between 1 and 2 in the device settings. In RTSP mode the stream reopens at
     * once. Otherwise reopening waits for the device's CLOSE_RT_STREAM notice. A second run before
     * that notice only logs.
     */
    private Runnable switchCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isSwitchCamera) {
                closeRTS();
                isSwitchCamera = true;
                int cameraType = mApplication.getDeviceSettingInfo().getCameraType() == 1 ? 2 : 1;
                mApplication.getDeviceSettingInfo().setCameraType(cameraType);
                if (isRtspEnable) {
                    openRTS();
                    updateResolutionIcon();
                }
            } else {
                Dbug.w(TAG, "switchCameraRunnable: isSwitchCamera is true");
            }
        }
    };
    /**
     * Dispatcher for every device notice. Keep-alives and notices with an empty topic are dropped.
     * Error notices are handled first and return, so the success switch below only sees notices
     * whose error type is 0.
     */
    private final OnNotifyListener onNotifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo notifyInfo) {
            if (null == notifyInfo) return;
            String topic = notifyInfo.getTopic();
            if (!TextUtils.isEmpty(topic)) {
                if (topic.equals("CTP_KEEP_ALIVE")) {//心跳
                    return;
                }
            } else {
                return;
            }
            // Any error closes the waiting dialog, turns a pending record state (0) into idle (2)
            // and abandons a resolution change before the topic and error code are examined.
            if (notifyInfo.getErrorType() != 0) {//操作异常
                Logger.e(TAG, "NotifyInfo:" + notifyInfo + ", error:" + Code.getCodeDescription(notifyInfo.getErrorType()));
                dismissWaitingDialog();
                if (recordStatus == 0) {
                    recordStatus = 2;
                }
                if (isAdjustResolution) {//分辨率
                    isAdjustResolution = false;
                    dismissAdjustingDialog();
                }
                switch (topic) {
                    case "VIDEO_CYC_SAVEFILE":
                        Dbug.w(TAG, "CYC SAVE VIDEO failed, reason : " + Code.getCodeDescription(notifyInfo.getErrorType()));
                        ToastUtil.showToastShort(getString(R.string.cyc_save_video_failed));
                        break;
                    case "THUMBNAILS":
                    case "MULTI_COVER_FIGURE":
                        stopThumbnailReceive();
                        ToastUtil.showToastShort(getString(R.string.thumbnail_load_fail) + " zzz...");
                        break;
                }
                switch (notifyInfo.getErrorType()) {
                    case 16://The device doesn't have rear camera module
                        BaseApplication.getApplication().getDeviceSettingInfo().setCameraType(1);
                        Dbug.w(TAG, "The device does not support rear camera");
                        syncDeviceState();
                        break;//前摄像头
                    case 15://The rear camera is offline
                        ToastUtil.showToastShort(getString(R.string.rear_camera_offline));
                        syncDeviceState();
                        break;//后摄像头
                    // Error 17 closes the stream.
                    case 17:
                        closeRTS();
                        break;
                    default:
                        Dbug.w(TAG, "topic=" + notifyInfo.getTopic() + ", reason : " + Code.getCodeDescription(notifyInfo.getErrorType()));
                }
                return;
            } else {
                Dbug.e(TAG, "topic=" + notifyInfo.getTopic());
            }
            // Success notices. Each case checks its params itself, because most topics carry their
            // data in params.
            switch (topic) {
                case "VIDEO_CYC_SAVEFILE":
                    if (null == notifyInfo.getParams()) {
                        return;
                    }
                    // The status "1" means the cyclic video was saved. Any other value shows the
                    // failure tip.
                    boolean isSaved = "1".equals(notifyInfo.getParams().get("status"));
                    Dbug.w(TAG, "cyc save video : " + isSaved);
                    if (!isSaved) {
                        ToastUtil.showToastShort(getString(R.string.cyc_save_video_failed));
                    }
                    break;
                case "FILE_LOCK":
                    if (null == notifyInfo.getParams()) {
                        return;
                    }
                    boolean isSuccessful = "1".equals(notifyInfo.getParams().get("status"));
                    break;
                case "OPEN_RT_STREAM":
                    // Builds or configures the receiver for the front stream. Port 2224 also
                    // selects the front frame and sample rates.
                    recreateStream(notifyInfo, 2224);
                    break;
                case "CLOSE_PULL_RT_STREAM":
                case "CLOSE_RT_STREAM":
                    if (null == notifyInfo.getParams()) {
                        return;
                    }
                    // A successful close reopens the stream only when the close was part of a
                    // resolution change or a camera switch. Other closes are final.
                    boolean closeState = "1".equals(notifyInfo.getParams().get("status"));
                    Dbug.w(TAG, "close rt stream result : " + closeState + ", isAdjustResolution : " + isAdjustResolution + ", " + isSwitchCamera);
                    if (closeState) {
                        if (isAdjustResolution || isSwitchCamera) {
                            if (isAdjustResolution) {
                                isAdjustResolution = false;
                            }
                            if (isSwitchCamera) {
                                isSwitchCamera = false;
                            }
                            dismissWaitingDialog();
                            openRTS();
                        }
                    }
                    break;
                case "OPEN_PULL_RT_STREAM"://拉流
                    // Once a pull stream opens, the auto-rear-camera preference is cleared if it
                    // was set.
                    if (PreferencesHelper.getSharedPreferences(mApplication).getBoolean(AppUtils.getAutoRearCameraKey(mApplication.getUUID()),
                            false)) {
                        PreferencesHelper.putBooleanValue(mApplication, AppUtils.getAutoRearCameraKey(mApplication.getUUID()), false);
                    }
                    recreateStream(notifyInfo, 2225);
                    break;
                // THUMBNAILS falls through into MULTI_COVER_FIGURE, so both topics are handled
                // alike.
                case "THUMBNAILS":
                    Dbug.e(TAG, "topic->VIDEO_CONTENT_THUMBNAILS->create");
                case "MULTI_COVER_FIGURE":
                    if (null == notifyInfo.getParams()) {
                        Dbug.e(TAG, "getParams is null 1");
                        return;
                    }
                    String codeMod = notifyInfo.getParams().get("status");
                    if ("0".equals(codeMod)) {//开始接收封面才 开启接收
                        if (mVideoThumbnail == null) {
                            mVideoThumbnail = ThumbnailManager.getInstance();
                        }
                        Dbug.e(TAG, "topic->MULTI_VIDEO_COVER->create");
                        // Status "0" starts the cover receiver on port 2226 at the device address,
                        // and a new frame listener replaces any earlier one.
                        mVideoThumbnail.create(2226, ClientManager.getClient().getAddress());//接收封面
                        mVideoThumbnail.setOnFrameListener(new OnFrameListener() {
                            @Override
                            public void onFrame(byte[] data, PictureInfo mediaInfo) {
                                if (mediaInfo != null) {
                                    Dbug.i(TAG, "mediaInfo=" + mediaInfo + ", time:" + yyyyMMddHHmmss.format(mediaInfo.getTime()));
                                }
                                // AVI covers are written to disk as received. Frames for other
                                // files go through FrameCodec to JPEG first.
                                if (mediaInfo != null && !TextUtils.isEmpty(mediaInfo.getPath()) &&
                                        (mediaInfo.getPath().endsWith(".AVI") || mediaInfo.getPath().endsWith(".avi"))) {
                                    saveBitmapAndUpdateUI(data);
                                    return;
                                }
                                if (mFrameCodec == null) {
                                    mFrameCodec = new FrameCodec();
                                    mFrameCodec.setOnFrameCodecListener(mOnFrameCodecListener);
                                }
                                //解码编码
                                boolean isConverted = false;
                                // A width or height of 0 or less falls back to 640 or 480, so the
                                // codec always gets a positive size.
                                if (data != null && mediaInfo != null) {
                                    int width = mediaInfo.getWidth();
                                    int height = mediaInfo.getHeight();
                                    if (width <= 0) {
                                        width = 640;
                                    }
                                    if (height <= 0) {
                                        height = 480;
                                    }
                                    isConverted = mFrameCodec.convertToJPG(data, width, height,
                                            TextUtils.isEmpty(mediaInfo.getPath()) ? "no path" : mediaInfo.getPath());
                                    // A false return drops the head request here, so later frames
                                    // still line up with their requests.
                                    if (!isConverted) {
                                        thumbnailRequestQueue.poll();
                                        if (thumbnailRequestQueue.isEmpty()) {
                                            stopThumbnailReceive();
                                        }
                                    }
                                    Dbug.w(TAG, "-convertToJPG- ret=" + isConverted);
                                } else {
                                    Dbug.e(TAG, "frame codec data is null");
                                    thumbnailRequestQueue.poll();
                                    if (thumbnailRequestQueue.isEmpty()) {
                                        stopThumbnailReceive();
                                    }
                                }

                            }
                        });
                    } else if ("1".equals(notifyInfo.getParams().get("status"))) {
                        Dbug.i(TAG, "topic->MULTI_VIDEO_COVER->finish");
                    } else {
                        Dbug.e(TAG, notifyInfo.getParams().toString());
                    }
                    break;
                case "FILES_DELETE"://删除文件
                    if (null == notifyInfo.getParams()) {
                        Dbug.e(TAG, "FILES_DELETE: data param is null");
                        return;
                    }
                    String delPath = notifyInfo.getParams().get("path");
                    if (TextUtils.isEmpty(delPath)) {
                        Dbug.e(TAG, "Delete path is null");
                        return;
                    }

                    // Deletion only edits the local lists, so it needs both the file list and the
                    // adapter to exist.
                    if (mFileInfoList == null || mFileInfoList.size() <= 0) {
                        Dbug.e(TAG, "mFileInfoList error");
                        return;
                    } else if (mAdapter == null) {
                        Dbug.e(TAG, "adapter error");
                        return;
                    }

                    Dbug.e(TAG, "22 mFileInfoList size=" + mFileInfoList.size() + ", " + mAdapter.getItemCount() + ", mReady2DeleteList=" + mReady2DeleteList.size() + ", list size=" + JSonManager.getInstance().getInfoList().size());
                    // Only paths that AppUtils.judgeFileType classifies as 2 are looked up. Any
                    // other path is logged and skipped.
                    if (AppUtils.judgeFileType(delPath) == 2) {
                        // mFileInfoList, the JSonManager info list (every file, in the device's
                        // order) and the adapter (a new recording goes last) are in different
                        // orders, so the file is removed from each as itself, not by position i.
                        for (int i = 0; i < mFileInfoList.size(); i++) {
                            FileInfo info = mFileInfoList.get(i);
                            if (delPath.equals(info.getPath())) {
                                mFileInfoList.remove(i);
                                JSonManager.getInstance().getInfoList().remove(info);
                                for (int j = 0; j < mAdapter.getItemCount(); j++) {
                                    if (delPath.equals(mAdapter.getItem(j).getPath())) {
                                        mAdapter.remove(j);
                                        break;
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                                // After a removal leaves fewer than 5 covers, the files from the
                                // adapter's count up to the 10th are requested again, unless a
                                // bulk delete is running. Example: 9 files remain and the adapter
                                // holds 4, so subList(4, 9) is requested and files already listed
                                // are not added twice.
                                if (mAdapter.getItemCount() < 5 && mFileInfoList.size() > 0 && !isDeleteAll) {
                                    int end = mFileInfoList.size() <= 10 ? mFileInfoList.size() : 10;
                                    requestVideoThumbnail(mFileInfoList.subList(mAdapter.getItemCount(), end));
                                }
                                if (mReady2DeleteList.size() > 0) {
                                    mReady2DeleteList.remove(delPath);
                                }
                                // The waiting dialog closes 300 ms after the last removal.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissWaitingDialog();
                                    }
                                }, 300);
                                break;
                            }
                        }
                    } else {
                        Dbug.e(TAG, "delPath is not video type:" + delPath);
                    }
                    // A bulk delete is over once every path sent has been confirmed.
                    if (mReady2DeleteList.size() <= 0 && isDeleteAll) {
                        isDeleteAll = false;
                    }
                    break;
                case "PHOTO_CTRL":
                    if (notifyInfo.getParams() == null) return;
                    // The device took a photo, so the shutter sound plays. Backslashes are
                    // stripped from the description before logging.
                    shootSound();
                    String photoDesc = notifyInfo.getParams().get("desc");
                    if (!TextUtils.isEmpty(photoDesc)) {
                        photoDesc = photoDesc.replaceAll("\\\\", "");
                        Dbug.w(TAG, "-PHOTO_CTRL- photoDesc = " + photoDesc);
                    }
                    break;
                case "VIDEO_CTRL"://短视频操作
                    //显示录像状态
                    if (notifyInfo.getParams() == null)
                        return;
                    String state = notifyInfo.getParams().get("status");
                    if (TextUtils.isEmpty(state))
                        return;
                    // When recording starts with both the record level and the stream level at 2,
                    // the stream drops to level 1. Example: a level-2 recording with a level-2
                    // preview switches the preview to level 1.
                    if ("1".equals(state)) {
                        recordStatus = 1;
                        int recordLevel = getCameraLevel(mApplication.getDeviceSettingInfo().getCameraType());
                        int streamLevel = isRtspEnable ? AppUtils.getRtspResolutionLevel() : AppUtils.getStreamResolutionLevel();
                        if (recordLevel == 2 && streamLevel == 2) {
                            switchStreamResolution(1);
                        }
                    } else {
                        recordStatus = 2;
                    }
                    handlerVideoUI();
                    String dir = notifyInfo.getParams().get("path");
                    Logger.w(TAG, "state=" + state + ", dir=" + dir);
                    break;
                // Commands started from the device. user_video toggles recording and user_photo
                // takes a photo, both as if the buttons were tapped. Otherwise user_ppi sets
                // BaseApplication's conversion values: 640x480 gives 0 with no conversion,
                // 1280x720 gives 0 or 2 depending on isSupport720P, and 1920x1080 gives 3 with
                // conversion. Other sizes leave the values as they were.
                case "DEVICE_USER_COMMAND":
                    Logger.d(TAG, "DEVICE_USER_COMMAND data " + notifyInfo);
                    if (null == notifyInfo.getParams())
                        return;
                    if (notifyInfo.getParams().containsKey("user_video")) {//拍摄短视频
                        recordClickEvent(null);
                    } else if (notifyInfo.getParams().containsKey("user_photo")) {//拍摄照片
                        takePhotoClickEvent(null);
                    } else {
                        String ppi = notifyInfo.getParams().get("user_ppi");
                        if ("640x480".equals(ppi)) {
                            BaseApplication.convertResolution = 0;
                            BaseApplication.isNeedConvertCommand = false;
                        } else if ("1280x720".equals(ppi)) {
                            if (isSupport720P) {
                                BaseApplication.convertResolution = 0;
                                BaseApplication.isNeedConvertCommand = false;
                            } else {
                                BaseApplication.convertResolution = 2;
                                BaseApplication.isNeedConvertCommand = true;
                            }
                        } else if ("1920x1080".equals(ppi)) {
                            BaseApplication.convertResolution = 3;
                            BaseApplication.isNeedConvertCommand = true;
                        }
                        Logger.e(TAG, "case Constants.CMD_ADJUST_RESOU BaseApplication.convertResolution " + BaseApplication.convertResolution + " BaseApplication.isNeedConvertCommand " + BaseApplication.isNeedConvertCommand);
                    }
                    break;
                case "PULL_VIDEO_STATUS":
                    if (null == notifyInfo.getParams() || mHandler == null) {
                        return;
                    }
                    // After 100 ms, if the device has no rear view but the rear camera was
                    // showing, the stream is closed and reopened 250 ms later. The device state is
                    // synced in every case.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mApplication.getDeviceSettingInfo().isExistRearView()) {//前镜头
                                Dbug.w(TAG, "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                                if (isPlaying()) {
                                    if (mCameraType == 2) {//如果是后镜头，需要重开流。
                                        closeRTS();
                                        if (mHandler != null) {
                                            mHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    openRTS();
                                                }
                                            }, 250);
                                        }
                                    } //如果已经是前镜头，后镜头拔了就不管
                                }
                            } else if (PreferencesHelper.getSharedPreferences(mApplication).getBoolean(AppUtils.getAutoRearCameraKey(mApplication.getUUID()),
                                    false)) {//双摄
                                // switching to the rear camera automatically is not handled
                            }
                            syncDeviceState();
                        }
                    }, 100);
                    break;
                case "VIDEO_FINISH"://自动切割视频
                    Logger.d(TAG, "[Topic.VIDEO_FINISH] recordStatus " + recordStatus);

                    if (null == notifyInfo.getParams())
                        return;
                    // A status of "1" means the device is still recording after the automatic
                    // split. Any other status means recording ended.
                    boolean isRecording = "1".equals(notifyInfo.getParams().get("status"));
                    if (isRecording) {//正在录制
                        recordStatus = 1;
                    } else {//录制完
                        recordStatus = 2;
                    }
                    Logger.d(TAG, "[Topic.VIDEO_FINISH] recordStatus after " + recordStatus);
                    String desc = notifyInfo.getParams().get("desc");
                    if (!TextUtils.isEmpty(desc)) {
                        desc = desc.replaceAll("\\\\", "");
                        Dbug.w(TAG, "-VIDEO_FINISH- desc = " + desc);
                        FileInfo newFileInfo = JSonManager.parseFileInfo(desc);
                        if (newFileInfo != null) {
                            //将短视频 插入 短视频列表中
                            int inx = 0;
                            // A file tagged "1" belongs to the rear camera (2), anything else to
                            // the front camera (1). Only files of the camera in use are inserted.
                            int fileCameraType = "1".equals(newFileInfo.getCameraType()) ? 2 : 1;
                            if (mFileInfoList == null) {
                                Dbug.e(TAG, "Maybe you never known why mFileInfoList is null");
                                return;
                            }
                            if (newFileInfo.isVideo() && fileCameraType == mApplication.getDeviceSettingInfo().getCameraType()) {//当前摄像头才添加
                                // Finds the first entry that is not newer than the new file, which
                                // keeps the list newest first. Example: start times 50, 40, 30 and
                                // a new 45 give inx 1; a file older than all of them goes at the
                                // end.
                                while (inx < mFileInfoList.size()) {
                                    if (newFileInfo.getStartTime().getTimeInMillis() >= mFileInfoList.get(inx).getStartTime().getTimeInMillis()) {
                                        break;
                                    } else {
                                        inx++;
                                    }
                                }
                                if (inx <= mFileInfoList.size()) {
                                    Dbug.w(TAG, "-insert fileInfo ");
                                    mFileInfoList.add(inx, newFileInfo);
                                    // Only the new file's cover is requested.
                                    List<FileInfo> fileInfos = new ArrayList<>();
                                    fileInfos.add(newFileInfo);
                                    requestVideoThumbnail(fileInfos);
                                }
                            }
                        }
                    }
                    break;
                case "FORWARD_MEDIA_FILES_LIST":
                case "BEHIND_MEDIA_FILES_LIST":
                    if (notifyInfo.getParams() == null) {
                        Dbug.e(TAG, "Param is null");
                        return;
                    }
                    // A type of "0" means the device has no such folder, so there is nothing to
                    // fetch.
                    if ("0".equals(notifyInfo.getParams().get("type"))) {//该目录不存在
                        return;
                    }
                    String path = notifyInfo.getParams().get("path");
                    if (TextUtils.isEmpty(path)) {
                        break;
                    }
                    int cameraType = AppUtils.getCameraType(path);
                    // Lists for the other camera are ignored, so mFileInfoList only ever holds the
                    // current camera's files.
                    if (cameraType != mApplication.getDeviceSettingInfo().getCameraType()) {//非当前摄像头，不下载。
                        return;
                    }
                    String url = AppUtils.formatUrl(ClientManager.getClient().getAddress(), 8080, path);
                    Dbug.w(TAG, "\u4e0b\u8f7d\u4ec0\u4e48 \u73b0\u5728\u4e0d\u9700\u8981 \u6ce8\u91ca\u6389\u4e86 url=" + url);
                    // The list is fetched over HTTP from port 8080 of the device. The body is
                    // parsed in tryToParseData on OkHttp's callback thread, not the main thread.
                    new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Dbug.e(TAG, "file list download failed: " + e.getMessage());
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read only for a 200 reply. The response is closed in
                            // every case after that.
                            if (response.code() == 200 && response.body() != null) {
                                tryToParseData(response.body().string());
                            }
                            response.close();
                        }
                    });
                    break;
                case "SD_STATUS":
                    if (notifyInfo.getParams() == null) return;
                    String online = notifyInfo.getParams().get("online");
                    if ("1".equals(online)) {//卡在线
                        requestFileMsgText();
                    } else {//卡离线
                        // When the card leaves, a running record clock is hidden, local recording
                        // stops, and the waiting dialog closes after one second.
                        if (recordStatus == 1) {
                            hideVideoUI();
                        }
                        stopLocalRecording();
                        handleTFOffline();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dismissWaitingDialog();
                            }
                        }, 1000);
                    }
                    break;
                case "RT_TALK_CTL":
                    if (notifyInfo.getParams() == null) return;
                    // The device's reply sets the intercom state. Opening starts the microphone,
                    // and the intercom send thread starts only when startRecord returns 1;
                    // onRecord then forwards each buffer.
                    isRtVoiceOpen = "1".equals(notifyInfo.getParams().get("status"));
                    if (isRtVoiceOpen) {
                        if (mAudioRecordManager == null) {
                            mAudioRecordManager = AudioRecordManager.getInstance();
                            mAudioRecordManager.setRecordListener(Playback2Activity.this);
                        }
                        int ret = mAudioRecordManager.startRecord();
                        if (ret != -1 && ret == 1) {
                            intercomManager = IntercomManager.getInstance(ClientManager.getClient().getAddress());
                            intercomManager.initSendThread();
                            intercomManager.setOnSendStateListener(Playback2Activity.this);
                        }
                    } else {
                        // Closing stops the microphone and the send thread if they exist.
                        if (mAudioRecordManager != null) {
                            mAudioRecordManager.stopRecord();
                        }
                        if (intercomManager != null) {
                            intercomManager.stopSendDataThread();
                        }
                    }
                    handlerRTVoiceUI();
                    break;
            }
        }
    };
    /**
     * Turns the power stick's angle and length into lrFlip (rotation) and power (throttle) with
     * CalcUtil. A value is sent only when it moves at least SPACE from the last value sent, first
     * reaches 255, or (for throttle) crosses below SPACE. Each branch records only the axis that
     * triggered it.
     */
    private RenderView.OnRenderViewMoveListener poweMoveListener = new RenderView.OnRenderViewMoveListener() {
        @Override
        public void onValueChanged(int angle, int scale) {
            lrFlip = CalcUtil.getConvX(angle, scale);
            power = CalcUtil.getConvY(angle, scale);
            // Throttle inside the band. Example: oldPower 100 and power 110 do not trigger on
            // throttle, so only a rotation change can send.
            if (power < oldPower + SPACE && power > oldPower - SPACE
                    && (power != 255 || oldPower == 255) && (power >= SPACE || oldPower == 0)) {
                if (lrFlip < oldLrFlip + SPACE && lrFlip > oldLrFlip - SPACE
                        && (lrFlip != 255 || oldLrFlip == 255) && (lrFlip != 0 || oldLrFlip == 0)) {
                    return;
                }
                pcvPowerControl.setScale(power / 255f);
                Logger.e(TAG, " poweMoveListener angle " + angle + " length " + scale + " power " + power);
                mCmdHandler.sendEmptyMessage(POWER);
                oldLrFlip = lrFlip;
            } else {
                // Throttle below 16 is forced to 0 so the motors close fully. Example: power 10
                // after 40 sends 0, and oldPower becomes 0.
                if (power < SPACE) {
                    power = 0;
                }
                pcvPowerControl.setScale(power / 255f);
                Logger.e(TAG, " poweMoveListener angle " + angle + " length " + scale + " power " + power);
                mCmdHandler.sendEmptyMessage(POWER);
                oldPower = power;
            }
        }

    };
    /**
     * Dead band, out of a 0 to 255 range, that a stick value must move before it is sent again.
     * Both sticks, the slider and drawFly use it.
     */
    private int SPACE = 16;
    /**
     * Same banding as the power stick for lrMove and fbMove, except that reaching 0 also counts as
     * a change. Either axis triggers FLAP, which sends both axes.
     */
    private RenderView.OnRenderViewMoveListener directionMoveLisener = new RenderView.OnRenderViewMoveListener() {
        @Override
        public void onValueChanged(int angle, int scale) {
            lrMove = CalcUtil.getConvX(angle, scale);
            fbMove = CalcUtil.getConvY(angle, scale);
            if (fbMove < oldFbMove + SPACE && fbMove > oldFbMove - SPACE && (fbMove != 255 || oldFbMove == 255)
                    && (fbMove != 0 || oldFbMove == 0)) {
                if (lrMove < oldLrMove + SPACE && lrMove > oldLrMove - SPACE && (lrMove != 255 || oldLrMove == 255)
                        && (lrMove != 0 || oldLrMove == 0)) {
                    return;
                }
                Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
                mCmdHandler.sendEmptyMessage(FLAP);
                oldLrMove = lrMove;
            } else {
                Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
                mCmdHandler.sendEmptyMessage(FLAP);
                oldFbMove = fbMove;
            }
        }

    };
    /**
     * Current stick values, then the last values sent. The dead band compares each current value
     * with its old twin.
     */
    private int lrMove;
    private int fbMove;
    private int lrFlip;
    private int power;
    private int oldPower;
    private int oldLrFlip;
    private int oldLrMove;
    private int oldFbMove;

    /**
     * Tells a tap from a drag. Only a release within threshold pixels of the press counts as a
     * tap, and every event is consumed.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        private int startX;
        private int startY;
        private boolean isClick = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startX = (int) x;
                    startY = (int) y;
                    break;
                case MotionEvent.ACTION_UP:
                    // A move of more than threshold on either axis makes it a drag. isClick is
                    // reset after every release.
                    if (Math.abs(x - startX) > threshold || Math.abs(y - startY) > threshold) {
                        isClick = false;
                    }
                    if (isClick) {
                        handlerControlBarUI();
                    }
                    isClick = true;
                    break;
            }
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int frameworkErr, int implErr) {
            Dbug.e(TAG, "Error: framework_err=" + frameworkErr + ",impl_err=" + implErr);
            // Error -10000 is ignored. Any other player error closes the stream and shows an error
            // dialog whose OK leaves the screen.
            if (frameworkErr == -10000) {
                return true;
            }
            closeRTS();
            showErrorDialog(getString(R.string.fail_to_play));
            return true;
        }
    };

    private final IMediaPlayer.OnPreparedListener onPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
        }
    };

    private final IMediaPlayer.OnCompletionListener onCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
        }
    };

    /**
     * Sends a UDP command with a callback that only logs the result. It is synchronized on the
     * activity, like sendTcpCmd.
     */
    private synchronized void sendUdpCmd(final String topic, final String key, final String value) {

        sendUdpCmd(topic, key, value, new SendResponse() {
            @Override
            public void onResponse(@Code.ResponseCode Integer code) {
                if (code != 1) {
                    Logger.e(TAG, "Udp Send failed topic " + topic + " key " + key + " value " + value);
                } else {
                    Logger.e(TAG, "Udp Send success topic " + topic + " key " + key + " value " + value);
                }
            }
        });
    }

    /**
     * Wraps one key/value pair in a SettingCmd under the topic and hands it to UdpClientManager.
     * The caller's callback decides what a failure does.
     */
    private void sendUdpCmd(String topic, String key, String value, SendResponse sendResponse) {
        Logger.e(TAG, "Udp Send  topic " + topic + " key " + key + " value " + value);
        final SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setParams(key, value);
        UdpClientManager.getClient().tryToPut(cmd, sendResponse);
    }

    /**
     * Same command format as sendUdpCmd, sent over the ClientManager TCP connection. The result is
     * only logged.
     */
    private synchronized void sendTcpCmd(final String topic, final String key, final String value) {
        Logger.e(TAG, "Tcp Send  topic " + topic + " key " + key + " value " + value);

        final SettingCmd cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setParams(key, value);
        ClientManager.getClient().tryToPut(cmd, new SendResponse() {
            @Override
            public void onResponse(@Code.ResponseCode Integer code) {
                if (code != 1) {
                    Logger.e(TAG, "Send failed topic " + topic + " key " + key + " value " + value);
                } else {
                    Logger.e(TAG, "Send success topic " + topic + " key " + key + " value " + value);
                }
            }
        });
    }

    /**
     * Animates the orbit marker from (x, y) to (x1, y1) over time ms. The old animators lose their
     * listeners first, so an earlier segment stops moving the marker.
     */
    public void moveAnima(int x, int y, int x1, int y1, long time) {

        if (null != valueAnimatorX) {
            valueAnimatorX.removeAllUpdateListeners();
        }
        if (null != valueAnimatorY) {
            valueAnimatorY.removeAllUpdateListeners();
        }
        valueAnimatorX = new ValueAnimator();
        valueAnimatorX.setFloatValues(x, x1);
        valueAnimatorX.setDuration(time);
        valueAnimatorX.start();

        valueAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animators were given float values, so the animated value is a Float.
                dovOrbitView.setPositionX((float) animation.getAnimatedValue());
            }
        });
        valueAnimatorY = new ValueAnimator();
        valueAnimatorY.setFloatValues(y, y1);
        valueAnimatorY.setDuration(time);
        valueAnimatorY.start();
        valueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                dovOrbitView.setPositionY((float) animation.getAnimatedValue());
            }
        });

    }

    private Runnable drawFly = new Runnable() {
        @Override
        synchronized public void run() {
            // Replays run one at a time (run is synchronized), each on the oldest path waiting.
            final List<Point> drawlist = drawlists.poll();
            // Read on the pool thread only for the log.
            final int height = dovOrbitView.getHeight();
            int width = dovOrbitView.getWidth();
            Logger.d(TAG, " drawFly height = " + height + " width= " + width);
            for (int i = 0; i < drawlist.size() - 1; i++) {

                // Pixel step between two consecutive drawn points. Screen y grows downward.
                int x = drawlist.get(i + 1).x - drawlist.get(i).x;
                int y = drawlist.get(i + 1).y - drawlist.get(i).y;
                // c is the segment length in pixels. Two consecutive points that coincide give c
                // 0: no direction and no time, so that segment moves nothing.
                double c = Math.sqrt((x * x) + (y * y));
                if (c == 0) {
                    continue;
                }
                // The duration grows with the segment length. Example: from (0,0) to (30,40), c is
                // 50, so at scale 2 the segment lasts 100 ms.
                long time = (long) (orbitSpeedScale * c);
                Message message = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putInt("x", drawlist.get(i).x);
                bundle.putInt("x1", drawlist.get(i + 1).x);
                bundle.putInt("y", drawlist.get(i).y);
                bundle.putInt("y1", drawlist.get(i + 1).y);
                bundle.putLong("time", time);
                message.setData(bundle);
                // onCancle clears isShowEffice, and a newer drawn path waiting supersedes this one.
                // Checking both on every segment stops the background replay part way through the
                // drawn path; the stick is then centred below.
                if (!isShowEffice || !drawlists.isEmpty()) {
                    break;
                }
                message.what = MSG_FLY_ORBIT_DRAW;

                // The direction is scaled onto 0 to 255 around 128. With x 30, y 40 and c 50:
                // lrMove = 30*128/50 + 128 = 204 and fbMove = 128 - 40*128/50 = 25, so a downward
                // stroke drives backward. A stroke straight right gives 256, which is clamped to
                // 255.
                lrMove = (int) ((x * 128 / c) + 128);
                if (lrMove > 255) {
                    lrMove = 255;
                }
                fbMove = (int) (128 - (y * 128 / c));
                if (fbMove > 255) {
                    fbMove = 255;
                }
                // Same dead band as directionMoveLisener. A segment whose direction differs little
                // from the last one sent keeps the drone on its current command.
                if (fbMove < oldFbMove + SPACE && fbMove > oldFbMove - SPACE && (fbMove != 255 || oldFbMove == 255)
                        && (fbMove != 0 || oldFbMove == 0)) {
                    if (lrMove >= oldLrMove + SPACE || lrMove <= oldLrMove - SPACE
                            || (lrMove == 255 && oldLrMove != 255) || (lrMove == 0 && oldLrMove != 0)) {
                        Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
                        if (oldFbMove == fbMove && oldLrMove == lrMove) {
                            return;
                        }
                        mCmdHandler.sendEmptyMessage(FLAP);
                        oldLrMove = lrMove;
                    }
                } else {
                    Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
                    if (oldFbMove == fbMove && oldLrMove == lrMove) {
                        return;
                    }
                    mCmdHandler.sendEmptyMessage(FLAP);
                    oldFbMove = fbMove;
                }

                // The direction above goes out as the segment starts. The animation is posted to
                // the main-thread handler, because this runnable runs on threadPool and may not
                // touch views.
                mCmdHandler.sendMessage(message);
                // The thread sleeps while the marker crosses the segment, so the next direction
                // goes out when the animation ends.
                try {
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The path is done (or stopped), so the stick goes back to centre and the drone stops.
            lrMove = 128;
            // Resetting the old values to the centre keeps later banding consistent.
            fbMove = 128;
            oldLrMove = lrMove;
            oldFbMove = fbMove;
            mCmdHandler.sendEmptyMessage(FLAP);
        }
    };

    //region 语音指令
    private void initSpeek() {
        // Called once, from speekClickEvent, which sets isInitSpeek.
        runRecognizerSetup();
    }

    /**
     * Builds the recognizer in an AsyncTask because copying assets is file I/O. On success it
     * starts listening through reset, and failure only shows a toast.
     */
    @SuppressLint("StaticFieldLeak")
    private void runRecognizerSetup() {
        // Recognizer initialization is a time-consuming and it involves IO,
        // so we execute it in async task
        Tshow.showLong(this, "语音识别正在初始化... ");

        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    Assets assets = new Assets(Playback2Activity.this);
                    File assetDir = assets.syncAssets();
                    setupRecognizer(assetDir);
                } catch (IOException e) {
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception result) {
                if (result != null) {
                    Tshow.showShort(Playback2Activity.this, "语音识别初始化失败 ");
                } else {
                    Tshow.showShort(Playback2Activity.this, "语音识别初始化完成 ");
                    //开始监听
                    reset();
                }
            }
        }.execute();
    }

    /**
     * Loads the acoustic model and dictionary from the synced asset folder and registers a grammar
     * search named KEYPHRASE from control_zh.gram. The activity is added as the listener, so
     * onResult and onEndOfSpeech arrive here.
     */
    private void setupRecognizer(File assetsDir) throws IOException {
        recognizer = SpeechRecognizerSetup.defaultSetup()
                .setAcousticModel(new File(assetsDir, "zh-ptm"))
                .setDictionary(new File(assetsDir, "cmudict-zh.dict"))
                .setKeywordThreshold(Float.MIN_VALUE)
                .setBoolean("-allphone_ci", true)
                .setFloat("-vad_threshold", 3.0)
                .getRecognizer();
        recognizer.addListener(this);
        File menuGrammar = new File(assetsDir, "control_zh.gram");
        recognizer.addGrammarSearch(KEYPHRASE, menuGrammar);
    }

    /**
     * Stops the current search and starts the KEYPHRASE search again, so listening goes on after
     * every utterance.
     */
    private void reset() {
        recognizer.stop();
        recognizer.startListening(KEYPHRASE);
    }

    @Override
    public void onEndOfSpeech() {
        reset();
    }

    @Override
    public void onResult(Hypothesis hypothesis) {
        // A null hypothesis means nothing was recognized.
        if (hypothesis != null) {
            String text = hypothesis.getHypstr();
            Log.e(TAG, "onResult: " + text);
            if (isSpeek) {
                speekParse(text);
            }
        }
    }

    /**
     * Matches the exact recognized phrase. Movement phrases hold full deflection (255 or 0) for 2
     * seconds and then centre at 128. Each phrase lights its label in spRes, index 0 to 7.
     */
    private void speekParse(String cmd) {
        switch (cmd) {
            case "起飞":
                onekeyUpClickEvent(null);
                cmdViewChange(0);
                break;
            case "下降":
            case "落":
            case "降落":
                onekeyDownClickEvent(null);
                cmdViewChange(1);
                break;
            case "前":
            case "前进":
                // Forward sends fbMove 255 three times now and centres it 2 seconds later. The
                // other directions below follow the same pattern.
                fbMove = 255;
                mCmdHandler.sendEmptyMessage(FRONT_BACK3);
                mCmdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fbMove = 128;
                        mCmdHandler.sendEmptyMessage(FRONT_BACK3);
                    }
                }, 2000);
                rbvDirection.setHorzontalSide(true);
                cmdViewChange(2, true);
                break;
            case "后":
            case "后退":
                fbMove = 0;
                mCmdHandler.sendEmptyMessage(FRONT_BACK3);
                mCmdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fbMove = 128;
                        mCmdHandler.sendEmptyMessage(FRONT_BACK3);
                    }
                }, 2000);
                rbvDirection.setHorzontalSide(false);
                cmdViewChange(3, true);
                break;
            case "左":
            case "左移":
            case "向左":
                lrMove = 0;
                mCmdHandler.sendEmptyMessage(FLAP3);
                mCmdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lrMove = 128;
                        mCmdHandler.sendEmptyMessage(FLAP3);
                    }
                }, 2000);
                rbvDirection.setVertialSide(false);
                cmdViewChange(4, true);
                break;
            case "右":
            case "向右":
                lrMove = 255;
                mCmdHandler.sendEmptyMessage(FLAP3);
                mCmdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lrMove = 128;
                        mCmdHandler.sendEmptyMessage(FLAP3);
                    }
                }, 2000);
                rbvDirection.setVertialSide(true);
                cmdViewChange(5, true);
                break;
            case "拍":
            case "拍照":
                takePhotoClickEvent(null);
                cmdViewChange(6);
                break;
            case "录像":
            case "摄像":
                recordClickEvent(null);
                cmdViewChange(7);
                break;
        }

    }

    /**
     * Turns the phrase label red for 2 seconds and then white again. When isHasCenter is true, the
     * move stick is also re-centred at that point.
     */
    private synchronized void cmdViewChange(final int i, final boolean isHasCenter) {
        final TextView cmdLabel = findViewById(spRes[i]);

        cmdLabel.setTextColor(getResources().getColor(R.color.red));
        cmdLabel.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isHasCenter && rbvDirection != null) {
                    rbvDirection.setInCenter();
                }
                if (null != cmdLabel) {
                    cmdLabel.setTextColor(getResources().getColor(R.color.white));
                }
            }
        }, 2000);
    }

    private synchronized void cmdViewChange(final int i) {
        cmdViewChange(i, false);
    }

    @Override
    public void onPartialResult(Hypothesis hypothesis) {

    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onTimeout() {

    }
    //endregion

    private void initUdp() {
        // The UDP client is opened on mCmdHandler's thread through MSG_UDP_INIT.
        mCmdHandler.sendEmptyMessage(MSG_UDP_INIT);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Dbug.openOrCloseDebug(true);
        Dbug.i(TAG, "==================CREATE===============");
        if (mHandler != null) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_LOAD_DEV_THUMBS, 0, 0), 100);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // requestWindowFeature must be called before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        setContentView(R.layout.activity_play2);
        ButterKnife.bind(this);
        isRtspEnable = PreferencesHelper.getSharedPreferences(mApplication).getBoolean("rtsp_state", false);
        PowerManager manager = (PowerManager) getSystemService(POWER_SERVICE);
        if (manager != null) {
            // With reference counting off, one release in hideVideoUI frees the lock however often
            // it was acquired.
            wakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        }
        wakeLock.setReferenceCounted(false);
        threshold = AppUtils.dp2px(this, 20);
        initUI();
        Intent intent = getIntent();
        FileInfo fileInfo = null;
        if (null != intent) {
            fileInfo = (FileInfo) intent.getSerializableExtra("file_info");
        }
        playbackMode = null != fileInfo ? MODE_BROWSE : MODE_PREVIEW;//浏览or回放
        mApplication.isSdcardExist();
        // The listener is registered before the file list is requested, because the list arrives
        // as a notice.
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        requestFileMsgText();
        mAdapter.setOnItemClickListener(new CoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // recordStatus is refreshed from the device settings. While the device records,
                // tapping a cover first asks whether to stop.
                recordStatus = BaseApplication.getApplication().getDeviceSettingInfo().getRecordState();
                if (recordStatus == 1) {
                    mHandler.removeCallbacks(autoPlayRunnable);
                    //对当前正在录制的内容进行停止
                    tryToStopRecording(position);
                } else {
                    FileInfo fileInfo = mAdapter.getItem(position);
                    ToastUtil.showToastShort(fileInfo.getName());
                    showPlaybackDialog(fileInfo.getPath(), fileInfo.getStartTime().getTimeInMillis());
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press cancels any pending auto play and opens the progress dialog for
                // that file.
                mHandler.removeCallbacks(autoPlayRunnable);
                ThumbnailInfo fileInfo = mAdapter.getItem(position);
                if (fileInfo == null) return;
                showProgressDialog(fileInfo);
            }
        });
        initVariables();

        initViews(bundle);
        initSensor();
        initSound();
        initUdp();
        threadPool = Executors.newCachedThreadPool();
    }

    protected void initVariables() {
        // Trims come from preferences only when auto-save is on; otherwise they stay at the
        // default 10. speed must be 1 to 3 because it indexes speedRes.
        mApplication = (BaseApplication) getApplication();
        isAutoSaveParam = ShareUtil.getIsAutoSaveParam(this);
        if (isAutoSaveParam) {
            lrFlipTrimParam = ShareUtil.getTrimValue(this, 1);
            lrSideTrimParam = ShareUtil.getTrimValue(this, 2);
            fbTrimParam = ShareUtil.getTrimValue(this, 0);
        }
        isLeftMode = ShareUtil.getIsLeftHandMode(this);
        is720pReview = ShareUtil.getIsReview720P(this);
        speed = BaseApplication.speed;
        ivScaleSpeed.setImageResource(speedRes[speed - 1]);
        if (!isShowRidder) {
            rlRidderLayout.setVisibility(View.GONE);
            ivTurnRidder.setImageResource(R.mipmap.off_icon);
        } else {
            rlRidderLayout.setVisibility(View.VISIBLE);
            ivTurnRidder.setImageResource(R.mipmap.on_icon);
        }
    }

    protected void initViews(Bundle bundle) {
        // ivReview is the only view given this listener, so onClick always opens the resolution
        // menu.
        ivReview.setOnClickListener(this);
        rbvPower.setIsBottom(true);
        rbvDirection.setSupportLR(true);
        rbvPower.setOnRenderViewMoveListener(poweMoveListener);
        rbvDirection.setOnRenderViewMoveListener(directionMoveLisener);
        rbvPowerLeft.setIsBottom(true);
        rbvDirectionLeft.setSupportLR(true);
        rbvPowerLeft.setOnRenderViewMoveListener(poweMoveListener);
        rbvDirectionLeft.setOnRenderViewMoveListener(directionMoveLisener);

        // The trim bars only display values. The trim buttons are the only way to change them.
        sbLrFlipTrim.setEnabled(false);
        sbLrSideTrim.setEnabled(false);
        sbFbTrim.setEnabled(false);
        sbFbTrimLeft.setEnabled(false);
        sbLrFlipTrim.setProgress(lrFlipTrimParam);
        sbLrSideTrim.setProgress(lrSideTrimParam);
        sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
        sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);
        showLeftModeView(isLeftMode);
        tvDrawSpeed.setText("" + (int) orbitSpeedScale);
        // A finished stroke queues a copy of its points and starts a replay on threadPool.
        dovOrbitView.setOnUpListener(new DrawOrbitView.OnUpListener() {
            @Override
            public void onUp(List<Point> list) {
                // The list is copied so later edits in the view cannot change the path while it is
                // being replayed, and a replay still running keeps its own path.
                drawlists.add(new ArrayList<>(list));
                isShowEffice = true;
                threadPool.submit(drawFly);
            }

            @Override
            public void onCancle() {
                // Cancelling stops the replay at its next segment and stops the marker animation
                // at once.
                Log.d(TAG, "onCancle ");
                isShowEffice = false;
                if (null != valueAnimatorX) {
                    valueAnimatorX.cancel();
                }
                if (null != valueAnimatorY) {
                    valueAnimatorY.cancel();
                }
            }

        });
        pcvPowerControl.setScale(power / 255f);
        // The slider sets throttle as value times 255 with the same dead band as the stick, forces
        // values below 16 to 0, and moves the stick to match. Example: a value of 0.5 gives power
        // 127.
        pcvPowerControl.setOnMoveChangeListener(new PowerControl2View.OnMoveChangeListener() {
            @Override
            public void onMoveChange(float value) {
                Log.d(TAG, "onMoveChange value " + value);
                power = (int) (value * 255);
                if ((power < oldPower + SPACE && power > oldPower - SPACE
                        && (power != 255 || oldPower == 255)
                        && (power >= SPACE || oldPower == 0))
                ) {
                    return;
                }
                if (power < SPACE) {
                    power = 0;
                }

                rbvPower.setPowerPos(power);
                mCmdHandler.sendEmptyMessage(POWER_DRAW_ORBIT);
                oldPower = power;
            }
        });
    }

    private void initSensor() {
        mSensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The accelerometer is the sensor used for gyro steering.
        mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The accelerometer is registered for the activity's whole life (onDestroy unregisters
        // it). Readings are used only while isGroyOn is set.
        mSensorMgr.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * The accelerometer's x and y tilt steer the move stick, but only while the gyro switch is on.
     */
    @Override

    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (isGroyOn) {
            rbvDirection.setPositionGray(x, y);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    private void showLeftModeView(boolean isLeftMode) {
        // Exactly one set of sticks and one forward/back trim group is visible at a time.
        if (isLeftMode) {
            rbvPowerLeft.setVisibility(View.VISIBLE);
            rbvDirectionLeft.setVisibility(View.VISIBLE);
            rlFbLeftMode.setVisibility(View.VISIBLE);
            rbvPower.setVisibility(View.GONE);
            rbvDirection.setVisibility(View.GONE);
            rlFbRightMode.setVisibility(View.GONE);
        } else {
            rbvPowerLeft.setVisibility(View.GONE);
            rbvDirectionLeft.setVisibility(View.GONE);
            rlFbLeftMode.setVisibility(View.GONE);
            rbvPower.setVisibility(View.VISIBLE);
            rbvDirection.setVisibility(View.VISIBLE);
            rlFbRightMode.setVisibility(View.VISIBLE);

        }
    }

    private void initUI() {
        // The adapter must exist before onCreate sets its click listener.
        BaseApplication.getApplication().getDeviceDesc();
        mAdapter = new CoverAdapter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerBroadcast();
    }

    /**
     * Registered on the application context, so onStop must unregister it on that same context.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jieli.dv.running2_format_sdcard");
        BaseApplication.getApplication().registerReceiver(mReceiver, filter);
    }

    private void handleAutoPlay() {
        // Auto play waits 10 seconds after the last interaction. It is skipped while paused, after
        // onDestroy, or when there are no covers.
        if (isOnPause || mHandler == null) return;
        if (mAdapter.getItemCount() <= 0) {
            return;
        }
        Dbug.i(TAG, "handleAutoPlay");
        mHandler.removeCallbacks(autoPlayRunnable);
        mHandler.postDelayed(autoPlayRunnable, 10000);
    }

    /**
     * Stores an AVI cover as received. Unlike the codec path, the head request is taken without a
     * path check.
     */
    private void saveBitmapAndUpdateUI(byte[] data) {
        RequestFileInfo requestFileInfoEntity = thumbnailRequestQueue.poll();
        if (requestFileInfoEntity == null) {
            Dbug.e(TAG, "saveBitmapAndUpdateUI is null");
            stopThumbnailReceive();
            return;
        }
        if (thumbnailRequestQueue.isEmpty()) {
            stopThumbnailReceive();
        }
        // Covers go under the camera folder's .thumbnail directory, and an existing file is kept.
        if (!requestFileInfoEntity.isContent()) {
            String folder = AppUtils.getMediaDirectory(requestFileInfoEntity.getFileInfo().getCameraType());
            String filePath = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(),
                    folder, ".thumbnail");
            File file = new File(filePath, AppUtils.getVideoThumbName(requestFileInfoEntity.getFileInfo()));
            if (file.exists()) {
                Dbug.w(TAG, "File exist=" + file.getAbsolutePath());
                return;
            }
            AppUtils.bytesToFile(data, file.getPath());
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCoverFlowCarousel();
            }
        });
    }

    /**
     * Refreshes mCameraType before asking for that camera's files. The list comes back as a
     * FORWARD or BEHIND_MEDIA_FILES_LIST notice.
     */
    private void requestFileMsgText() {
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w(TAG, "requestFileMsgText********************************mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, new SendResponse() {
            @Override
            public void onResponse(@Code.ResponseCode Integer code) {
                if (code != 1) {
                    Dbug.e(TAG, "requestFileMsgText Send failed");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The notice listener is removed before finishing, so no notice reaches the closing
        // screen.
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Closes the cover receiver and asks again for any files still returned by
     * thumbnailRequestQueue.getFileInfos.
     */
    private void stopThumbnailReceive() {
        Dbug.i(TAG, "--------------------------------------stopThumbnailReceive--------------------------");

        if (mVideoThumbnail != null) {
            mVideoThumbnail.close();
        }

        List<FileInfo> list = thumbnailRequestQueue.getFileInfos();
        if (list != null && list.size() > 0) {
            requestVideoThumbnail(list);
        }
    }

    /**
     * Runs on OkHttp's callback thread. The parsed video list is sorted newest first, and covers
     * are requested for at most the first ten.
     */
    private void tryToParseData(String desc) {
        if (TextUtils.isEmpty(desc)) {
            Dbug.e(TAG, "tryToParseData: desc is empty!!");
            return;
        }
        JSonManager.getInstance().parseJSonData(desc, new OnCompletedListener<Boolean>() {
            @Override
            public void onCompleted(Boolean state) {
                Dbug.i(TAG, "data state=" + state);
                if (!state) return;
                mFileInfoList = JSonManager.getInstance().getVideoInfoList();
                if (null == mFileInfoList || mFileInfoList.size() <= 0) {
                    Dbug.e(TAG, "video fileInfoList is 0");
                    return;
                }
                Dbug.d(TAG, "total thumbnail count =" + mFileInfoList.size());
                AppUtils.descSortWay(mFileInfoList);
                // Example: 25 files give subList(0, 10), and 6 files give subList(0, 6).
                int endIndex = mFileInfoList.size() <= 10 ? mFileInfoList.size() : 10;
                requestVideoThumbnail(mFileInfoList.subList(0, endIndex));
            }
        });
    }

    /**
     * Every file not yet in the adapter is added to it (files requested again after a stop already
     * are). Only files with no cached cover are queued and requested from the device, so the queue
     * order matches the request order used to match responses.
     */
    private void requestVideoThumbnail(List<FileInfo> list) {
        if (list != null) {
            // requestList collects the paths with no cached cover. Only they go to the device, and
            // in the same order as they are queued.
            Dbug.e(TAG, "requestVideoThumbnail " + list.size());
            List<String> requestList = new ArrayList<>();
            for (FileInfo fileInfo : list) {
                // The folder depends on the camera tag, the same way onFrame stores covers.
                String folder = checkCameraDir(fileInfo);
                String filePath = AppUtils.splicingFilePath(mApplication.getAppName(), mApplication.getUUID(),
                        folder, ".thumbnail");
                String url = filePath + File.separator + AppUtils.getVideoThumbName(fileInfo);
                ThumbnailInfo info = new ThumbnailInfo();
                info.setCameraType(fileInfo.getCameraType());
                info.setPath(fileInfo.getPath());
                info.setName(fileInfo.getName());
                info.setVideo(true);
                info.setDuration(fileInfo.getDuration());
                info.setSaveUrl(url);
                info.setStartTime(fileInfo.getStartTime());
                info.setCreateTime(fileInfo.getCreateTime());
                info.setEndTime(fileInfo.getEndTime());
                info.setType(fileInfo.getType());
                boolean listed = false;
                // Matching is by path against every adapter item, so a file already listed is not
                // added twice.
                for (int j = 0; j < mAdapter.getItemCount(); j++) {
                    listed |= fileInfo.getPath().equals(mAdapter.getItem(j).getPath());
                }
                if (!listed) {
                    mAdapter.addData(info);
                }
                // A cover already on disk is neither queued nor requested.
                if (!AppUtils.checkFileExist(url)) {
                    requestList.add(fileInfo.getPath());
                    thumbnailRequestQueue.put(info, false);
                } else {
                    Dbug.e(TAG, "fileInfo has save ->" + info.getSaveUrl());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCoverFlowCarousel();
                    }
                });
            }
            // A failed send clears the whole queue, since no frames will come for it.
            if (requestList.size() != 0) {
                ClientManager.getClient().tryToRequestVideoCover(requestList, new SendResponse() {
                    @Override
                    public void onResponse(@Code.ResponseCode Integer code) {
                        if (code != 1) {
                            Dbug.e(TAG, "requestVideoThumbnail Send failed");
                            thumbnailRequestQueue.clear();
                        }
                    }
                });
            } else {
                Dbug.i(TAG, "request list =null");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }
    }

    private String checkCameraDir(FileInfo info) {
        // Camera tag "1" (rear) uses RMedia. Every other value, and a null info, uses FMedia.
        if (info != null && "1".equals(info.getCameraType())) {
            return "RMedia";
        }
        return "FMedia";
    }

    private void requestVideoContentThumbnail(final FileInfo info, int start, final int num) {
        // Asks for num frames from inside one video starting at start. After a successful send,
        // num content entries (isContent true) are queued, which are not saved to disk.
        if (info == null) return;
        Dbug.e(TAG, "requestVideoContentThumbnail " + info.getPath() + ", offset " + start + ", num " + num);
        ClientManager.getClient().tryToRequestVideoContentThumbnail(info.getPath(), start,
                1000, num, new SendResponse() {
                    @Override
                    public void onResponse(@Code.ResponseCode Integer code) {
                        if (code != 1) {
                            Dbug.e(TAG, "requestVideoContentThumbnail Send failed");
                        } else {
                            Dbug.e(TAG, "Send success");
                            for (int i = 0; i < num; i++) {
                                thumbnailRequestQueue.put(info, true);
                            }
                        }
                    }
                });
    }

    private void showPlaybackDialog(final String path, final long time) {
        mHandler.removeCallbacks(autoPlayRunnable);
        Bundle bundle = new Bundle();
        bundle.putString("video_path", path);
        bundle.putLong("video_create_time", time);
    }

    private void initSound() {
        // Up to 10 sounds at once on the system stream. load returns the id later passed to play.
        sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        music = sp.load(this, R.raw.btn_turn, 1); //直接获取播放音频的id
        musicOk = sp.load(this, R.raw.btn_middle, 1);
        musicPhone = sp.load(this, R.raw.camera_click, 1);
    }

    //--------------------------------------Operation popup menu-------------------------------------------------------
    private void showPopupMenu(View view) {
        // Offers every numeric level except the current one. While recording, a record level of 2
        // limits the choice to levels below 2, a record level below 2 allows all, and a higher
        // record level offers none. Example: levels 0, 1, 2, current 1, recording at 2 gives only
        // 0.
        int currentLevel;
        String[] levelsDesc;
        if (isRtspEnable) {
            currentLevel = AppUtils.getRtspResolutionLevel();
            levelsDesc = AppUtils.getRtspResolutions();
        } else {
            currentLevel = AppUtils.getStreamResolutionLevel();
            levelsDesc = AppUtils.getStreamResolutions();
        }
        // With one level or none there is nothing to switch to.
        if (levelsDesc == null || levelsDesc.length <= 1) {
            Dbug.e(TAG, "showPopupMenu <=1");
            return;
        }
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        int currentRecordLevel = getCameraLevel(cameraType);
        Dbug.w(TAG, "levels=" + levelsDesc.length + ", currentRecordLevel=" + currentRecordLevel + ", currentLevel====== " + currentLevel);
        Map<Integer, Integer> map = new HashMap<>();
        for (String level : levelsDesc) {
            if (!TextUtils.isEmpty(level) && TextUtils.isDigitsOnly(level)) {
                int levelValue = Integer.valueOf(level);
                if (recordStatus == 1) {
                    // while recording, only levels below the high level are offered
                    if (currentRecordLevel == 2) {
                        if (levelValue < 2) {
                            if (levelValue != currentLevel) {
                                map.put(levelValue, getLevelResId(levelValue));
                            }
                        }
                    } else {
                        if (currentRecordLevel < 2) {
                            if (levelValue != currentLevel) {
                                map.put(levelValue, getLevelResId(levelValue));
                            }
                        }
                    }
                    continue;
                }
                if (levelValue != currentLevel) {
                    map.put(levelValue, getLevelResId(levelValue));
                }
            }
        }
        // Any open menu is closed and replaced, so only one menu exists.
        dismissPopMenu();//注销原来
        popupMenu = new PopupMenu(mApplication, map);
        popupMenu.setOnPopItemClickListener(mOnPopItemClickListener);
        popupMenu.showAsRight(view);
    }

    private int getLevelResId(int level) {
        return 0;
    }

    private void dismissPopMenu() {
        // Dismissing and nulling lets the next call build a fresh menu.
        if (null != popupMenu) {
            if (popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
            popupMenu = null;
        }
    }

    private PopupMenu.OnPopItemClickListener mOnPopItemClickListener = new PopupMenu.OnPopItemClickListener() {
        @Override
        public void onItemClick(int pos, Integer level, int resId) {
            switchStreamResolution(level);
        }
    };

    /**
     * RTSP mode stores the level and reopens the player after 200 ms. Otherwise the level is
     * stored, a waiting dialog is shown, and the device's CLOSE_RT_STREAM notice reopens the
     * stream.
     */
    private void switchStreamResolution(int level) {
        if (isPlaying()) {
            closeRTS();
        }
        if (isRtspEnable) {
            AppUtils.saveRtspResolutionLevel(level);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openRTS();
                }
            }, 200);
        } else {
            isAdjustResolution = true;
            AppUtils.saveStreamResolutionLevel(level);
            showWaitingDialog();
        }
    }
    //--------------------------------------Operation file-------------------------------------------------------

    /**
     * Show operation file dialog.
     *
     * @param mode    the mode : OP_DELETE_FILE / OP_LOCK_FILE.
     * @param newInfo {@link FileInfo}
     */
    private void showOperationFileDialog(final int mode, final FileInfo newInfo) {
        // A null file shows nothing.
        if (newInfo == null) return;
        // An open dialog is closed first, so only one operation dialog exists.
        if (null != operationFileDialog && operationFileDialog.isShowing()) {
            operationFileDialog.dismiss();
            operationFileDialog = null;
        }
        switch (mode) {
            case OP_DELETE_FILE:
                operationFileDialog = NotifyDialog.newInstance(R.string.dialog_warning,
                        R.string.delete_emergency_video_tip,
                        R.string.dialog_cancel, R.string.dialog_confirm, new NotifyDialog.OnNegativeClickListener() {
                            @Override
                            public void onClick() {
                                if (null != operationFileDialog && operationFileDialog.isShowing()) {
                                    operationFileDialog.dismiss();
                                    operationFileDialog = null;
                                }
                            }
                        }, new NotifyDialog.OnPositiveClickListener() {
                            @Override
                            public void onClick() {
                                // The file comes from the dialog's bundle, set below, not from the
                                // captured newInfo.
                                Bundle bundle = operationFileDialog.getBundle();
                                if (null != bundle) {
                                    FileInfo info = (FileInfo) bundle.getSerializable("file_info");
                                    deleteFile(info);
                                }
                                if (null != operationFileDialog && operationFileDialog.isShowing()) {
                                    operationFileDialog.dismiss();
                                    operationFileDialog = null;
                                }
                            }
                        });
                break;
            case OP_LOCK_FILE:
                operationFileDialog = NotifyDialog.newInstance(R.string.dialog_tips,
                        newInfo.getType() == 2 ? R.string.unlock_file_tip : R.string.lock_file_tip,
                        R.string.dialog_cancel, R.string.dialog_confirm, new NotifyDialog.OnNegativeClickListener() {
                            @Override
                            public void onClick() {
                                if (null != operationFileDialog && operationFileDialog.isShowing()) {
                                    operationFileDialog.dismiss();
                                    operationFileDialog = null;
                                }
                            }
                        }, new NotifyDialog.OnPositiveClickListener() {
                            @Override
                            public void onClick() {
                                Bundle bundle = operationFileDialog.getBundle();
                                if (null != bundle) {
                                    FileInfo info = (FileInfo) bundle.getSerializable("file_info");
                                    if (info != null) {
                                        // Type 2 means locked, so the request asks for the
                                        // opposite state.
                                        boolean isLocked = (info.getType() == 2);
                                        ClientManager.getClient().tryToFileLock(info.getPath(), !isLocked, new SendResponse() {
                                            @Override
                                            public void onResponse(@Code.ResponseCode Integer code) {
                                            }
                                        });
                                    }
                                }
                                if (null != operationFileDialog && operationFileDialog.isShowing()) {
                                    operationFileDialog.dismiss();
                                    operationFileDialog = null;
                                }
                            }
                        });
                break;
        }
        // The file travels in the bundle so the confirm handlers can read it back.
        if (null != operationFileDialog) {
            Bundle args = new Bundle();
            args.putSerializable("file_info", newInfo);
            operationFileDialog.setBundle(args);
            if (!operationFileDialog.isShowing())
                operationFileDialog.show(getSupportFragmentManager(), "operation_dialog");
        }
    }

    private void deleteFile(FileInfo info) {
        // Sends a one-path delete. The waiting dialog shows only when the send succeeds, and the
        // list edits happen when FILES_DELETE notices arrive.
        if (null != info) {
            mReady2DeleteList.clear();
            mReady2DeleteList.add(info.getPath());
            ClientManager.getClient().tryToDeleteFile(mReady2DeleteList, new SendResponse() {
                @Override
                public void onResponse(@Code.ResponseCode Integer code) {
                    if (code == 1) {//请求成功
                        showWaitingDialog();
                    } else {//请求失败
                        dismissWaitingDialog();
                    }
                }
            });
        } else {
            Dbug.e(TAG, "delete file failed");
        }
    }

    private void deleteAllFiles() {
        // Collects every video path from JSonManager. isDeleteAll is set only after the device
        // accepts the request.
        mReady2DeleteList.clear();
        for (FileInfo info : JSonManager.getInstance().getVideoInfoList()) {
            mReady2DeleteList.add(info.getPath());
        }
        if (mReady2DeleteList.size() > 0) {
            ClientManager.getClient().tryToDeleteFile(mReady2DeleteList, new SendResponse() {
                @Override
                public void onResponse(@Code.ResponseCode Integer code) {
                    if (code == 1) {//请求成功
                        isDeleteAll = true;
                        showWaitingDialog();
                    } else {//请求失败
                        dismissWaitingDialog();
                    }
                }
            });
        } else {
            Dbug.e(TAG, "delete files failed");
        }
    }

    private void showWaitingDialog() {
        // Skipped once the activity is destroyed, since a dialog cannot be shown then.
        if (!isDestroyed()) {
            if (mWaitingDialog == null) {
                mWaitingDialog = new WaitingDialog();
                mWaitingDialog.setNotifyContent(getString(R.string.deleting_tip));
            }
            if (!mWaitingDialog.isShowing())
                mWaitingDialog.show(getSupportFragmentManager(), "waiting_dialog");
        }
    }

    private void dismissWaitingDialog() {
        // The dialog is nulled even when it was not showing, so the next show builds a new one.
        if (mWaitingDialog != null) {
            if (mWaitingDialog.isShowing() && !isDestroyed()) {
                mWaitingDialog.dismiss();
            }
            mWaitingDialog = null;
        }
    }

    private void dismissAdjustingDialog() {
        if (mAdjustingDialog != null) {
            if (mAdjustingDialog.isShowing() && !isDestroyed()) {
                mAdjustingDialog.dismiss();
            }
            mAdjustingDialog = null;
        }
    }

    private void showErrorDialog(String errorMsg) {
        // An empty message shows nothing. OK closes the dialog and leaves the screen through
        // onBackPressed.
        if (TextUtils.isEmpty(errorMsg)) return;
        mErrorDialog = NotifyDialog.newInstance(getString(R.string.dialog_tips),
                errorMsg, R.string.dialog_ok, new NotifyDialog.OnConfirmClickListener() {
                    @Override
                    public void onClick() {
                        dismissErrorDialog();
                        onBackPressed();
                    }
                });
        if (!mErrorDialog.isShowing()) {
            mErrorDialog.show(getSupportFragmentManager(), "ViewDialog");
        }
    }

    private void dismissErrorDialog() {
        if (mErrorDialog != null) {
            if (mErrorDialog.isShowing() && !isDestroyed()) {
                mErrorDialog.dismiss();
            }
            mErrorDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 4169: screen capture request
        if (requestCode == 4169 && resultCode == RESULT_OK && null != data) {
            // After screen capture is granted, the device is asked to accept a 640x480, 30 fps
            // push. The UI updates only if the device agrees.
            ClientManager.getClient().tryToStreamingPush(true, 640, 480, 30, new SendResponse() {//投屏成功
                @Override
                public void onResponse(@Code.ResponseCode Integer code) {
                    if (code == 1) {
                        handlerProjectionUI();
                    }
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPause = false;
        // Resuming re-applies the mode, which reopens the live stream in preview mode, and
        // restarts the recording clock that pausing stopped if the device still records.
        updateModeUI(playbackMode);
        // handlerVideoUI restores the record UI for the current recordStatus.
        handlerVideoUI();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the pause before closing, so handleAutoPlay no longer schedules.
        isOnPause = true;
        closeRTS();

        // The receiver is released and dropped, so the next openRTS builds a new one.
        if (mRealtimeStream != null) {
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
            mRealtimeStream.release();
            mRealtimeStream = null;
        }
        mHandler.removeCallbacks(autoPlayRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Matches registerBroadcast in onStart.
        BaseApplication.getApplication().unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy, while isDestroyed is still false, so their
        // dismiss calls still run.
        isOnPause = false;
        dismissPopMenu();
        if (operationFileDialog != null) {
            if (operationFileDialog.isShowing()) {
                operationFileDialog.dismiss();
            }
            operationFileDialog = null;
        }
        closeRTS();
        dismissErrorDialog();
        dismissWaitingDialog();
        dismissAdjustingDialog();
        super.onDestroy();
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (null != mVideoThumbnail) {
            mVideoThumbnail.close();
        }
        if (null != mFrameCodec) {
            mFrameCodec.setOnFrameCodecListener(null);
            mFrameCodec.destroy();
            mFrameCodec = null;
        }
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        // Pending camera messages are dropped and the handler is nulled, which the null checks
        // elsewhere rely on.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mAudioRecordManager != null) {
            mAudioRecordManager.release();
            mAudioRecordManager = null;
        }
        if (null != mTimeTask) {
            mTimeTask.stopTask();
            mTimeTask = null;
        }
        // Matches the registration in initSensor.
        mSensorMgr.unregisterListener(this);
        if (null != recognizer) {
            recognizer.cancel();
            recognizer.shutdown();
        }
    }

    private void openRTS() {
        // Control settings are re-sent on every open attempt, even when the stream is already
        // playing and the method returns.
        syncControlValue();
        if (isPlaying()) {
            Dbug.e(TAG, "rts is playing, please stop it first.");
            return;
        }
        if (PreferencesHelper.getSharedPreferences(mApplication).getBoolean("debug_settings", false)) {
            startDebug();
        }
        // RTSP mode only starts a player. Otherwise the receiver is built first on the local
        // network (netMode 0, port 2229), and the device is asked to open a stream at the saved
        // resolution and the camera's frame rate.
        if (isRtspEnable) {
            initPlayer(AppUtils.getRtspUrl());
            isSwitchCamera = false;
        } else {
            int format = AppUtils.getRtsFormat();
            int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
            int netMode = mApplication.getDeviceDesc().getNetMode();
            if (netMode == 0) {//局域网
                createStream(netMode, 2229);
            }
            Dbug.i(TAG, "open rts...........");
            // wh holds the width and height for the saved stream level.
            int[] wh = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
            ClientManager.getClient().tryToOpenRTStream(cameraType, format, wh[0], wh[1], getVideoRate(cameraType), new SendResponse() {
                @Override
                public void onResponse(@Code.ResponseCode Integer code) {
                    if (code != 1) {
                        Dbug.e(TAG, "tryToOpenRTStream2 --> Send failed!!!" + code);
                    } else {
                        Dbug.e(TAG, "tryToOpenRTStream3 --> Send success!!!");
                    }
                }
            });
        }
    }

    private void closeRTS() {
        Dbug.i(TAG, "close rts................");
        // The device is told to close only outside RTSP mode, and only while playing or switching
        // cameras. isPlaying is checked before the receiver is closed below, so that order must
        // stay.
        deinitPlayer();
        if (PreferencesHelper.getSharedPreferences(mApplication).getBoolean("debug_settings", false)) {
            closeDebug();
        }
        if (!isRtspEnable) {
            if (isPlaying() || isSwitchCamera) {
                int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
                ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                    @Override
                    public void onResponse(@Code.ResponseCode Integer code) {
                        if (code != 1) {
                            Dbug.e(TAG, "closeRTS Send failed!!!");
                        }
                    }
                });
            }
        }
        // Closing the stream also ends local recording and drops the capture object.
        stopLocalRecording();
        if (null != mVideoCapture) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (mRealtimeStream != null) {
            mRealtimeStream.close();
            mRealtimeStream = null;
        }
    }

    private void initPlayer(String url) {
    }

    private void initPlayer2(String url) {
    }

    private void initPlayer3(String url) {
        if (mSurfaceViewVr2 != null && !TextUtils.isEmpty(url)) {
            Uri.parse(url);
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        } else {
            Dbug.e(TAG, "init player fail");
        }
    }

    private void deinitPlayer() {
        // Profiling ends only if a player was marked open.
        Dbug.w(TAG, "deinit player");
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    /**
     * Handles each stream frame: counts it while debugging, writes it to a local recording, hands
     * it to a pending capture, and draws it on all three surfaces, including hidden ones.
     */
    private OnRealTimeListener realtimePlayerListener = new OnRealTimeListener() {
        @Override
        public void onVideo(int frameNumber, int frameType, byte[] data, long pts, long deviceTime) {
            if (isStartDebug) {
                if (PreferencesHelper.getSharedPreferences(mApplication).getBoolean("debug_settings", false)) {
                    fps++;
                }
            }

            if (mRecordVideo != null && isRecordPrepared) {
                if (!mRecordVideo.write(frameNumber, data)) {
                    Dbug.e(TAG, "Write video failed");
                }
            }
            if (mVideoCapture != null && isCapturePrepared) {
                mVideoCapture.capture(data);
            }
            if (mSurfaceView != null) mSurfaceView.drawBitmap(data, true);
            if (mSurfaceViewVr1 != null) mSurfaceViewVr1.drawBitmap(data, true);
            if (mSurfaceViewVr2 != null) mSurfaceViewVr2.drawBitmap(data, true);
        }

        @Override
        public void onAudio(int frameNumber, int frameType, byte[] data, long pts, long deviceTime) {
            // Audio is only written to a local recording. It is not played.
            if (mRecordVideo != null && isRecordPrepared) {
                if (!mRecordVideo.write(frameNumber, data))
                    Dbug.e(TAG, "Write audio failed");
            }
        }

        @Override
        public void onStateChanged(int state) {
            Dbug.i(TAG, "onStateChanged:state=" + state);
            // The stopped state ends any local recording, so the file is closed when the stream stops.
            if (state == RealtimeStream.STATE_STOPPED) {
                stopLocalRecording();
            }
        }

        @Override
        public void onError(int error, String msg) {
            // Any stream error closes the stream.
            Dbug.e(TAG, "code=" + error + ", message=" + msg);
            closeRTS();
        }
    };

    public void requestCapturePermission() {
        // Screen capture needs API 21 or later. The grant returns in onActivityResult with code
        // 4169.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ToastUtil.showToastLong(getString(R.string.projection_not_support));
            return;
        }
        this.isProjection = true;
        mApplication.getDeviceSettingInfo().setOpenProjection(true);
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (null != mediaProjectionManager) {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 4169);
        }
    }

    private boolean isSdOnline() {
        // Shows a toast when the card is missing and returns whether it exists.
        if (!BaseApplication.getApplication().isSdcardExist()) {
            ToastUtil.showToastShort(getResources().getString(R.string.sdcard_offline));
        }
        return BaseApplication.getApplication().isSdcardExist();
    }

    @Override
    public void onClick(View v) {
        showPopupMenu(v);
    }

    private int findFileInfoIndex(FileInfo info) {
        // Matches by name and returns the first hit, or -1 when the file or the list is missing.
        int index = -1;
        if (null != info && null != mFileInfoList) {
            for (int i = 0; i < mFileInfoList.size(); i++) {
                if (mFileInfoList.get(i).getName().equals(info.getName())) {
                    index = i;
                    break;
                }
            }
        }
        Dbug.i(TAG, "find fileinof index=" + index);
        return index;
    }

    /**
     * 拍摄声音
     */
    private void shootSound() {
        // The shutter plays only when the alarm stream volume is above 0. Each MediaPlayer is
        // released when its sound ends.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = 0;
        if (audioManager != null)
            volume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        Dbug.i(TAG, "volume=:" + volume);
        if (volume != 0) {
            final MediaPlayer shootMP = MediaPlayer.create(this, R.raw.camera_click);
            shootMP.setVolume(1, 1);
            shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer player) {
                    if (player != null) {
                        player.stop();
                        player.release();
                    }
                }
            });
            shootMP.start();
        }
    }

    //---------------------------Modle UI-----------------------------

    /**
     * Handler video ui
     * 录像/直播状态设置
     */
    private void handlerVideoUI() {
        // Only preview mode shows the record clock.
        Logger.d(TAG, " [handlerVideoUI] recordStatus " + recordStatus);
        if (playbackMode != MODE_PREVIEW) return;
        if (recordStatus == 1) {//正在录制
            showVideoUI();
        } else {//没有录制中
            hideVideoUI();
        }
    }

    private void handlerControlBarUI() {

    }

    private void showVideoUI() {
        // The lock times out after 216000 ms (3 minutes 36 seconds), so it is not held forever if
        // no stop arrives.
        if (null != wakeLock) {
            wakeLock.acquire(216000L);
        }
        showRecordingUI();
    }

    private void hideVideoUI() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
        hideRecordingUI();
    }

    private void showRecordingUI() {
        // A thread can be started only once, so the task starts only while in state NEW.
        if (null == mTimeTask) {
            mTimeTask = new TimeTask(mCmdHandler);
        }
        if (mTimeTask.getState() == Thread.State.NEW) {
            mTimeTask.start();
        }
        tvRecordTime.setVisibility(View.VISIBLE);
        tvRecordTimeVr1.setVisibility(View.VISIBLE);
        tvRecordTimeVr2.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_record)).setImageResource(R.mipmap.videoen);
        ((ImageView) findViewById(R.id.iv_record_vr1)).setImageResource(R.mipmap.videoen);
        ((ImageView) findViewById(R.id.iv_record_vr2)).setImageResource(R.mipmap.videoen);
    }

    private void hideRecordingUI() {
        tvRecordTime.setVisibility(View.GONE);
        tvRecordTimeVr1.setVisibility(View.GONE);
        tvRecordTimeVr2.setVisibility(View.GONE);
        // The clock restarts from 0 for the next recording.
        recordTimeCount = 0;
        ((ImageView) findViewById(R.id.iv_record)).setImageResource(R.mipmap.videodis);
        ((ImageView) findViewById(R.id.iv_record_vr1)).setImageResource(R.mipmap.videodis);
        ((ImageView) findViewById(R.id.iv_record_vr2)).setImageResource(R.mipmap.videodis);
    }

    private void handlerProjectionUI() {
    }

    private void handlerRTVoiceUI() {
    }

    private void handlerFileLockState(FileInfo info) {
    }

    private void show3DMode() {
        // Visibility changes 500 ms later, and only if all three surfaces are bound.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == mSurfaceView || null == mSurfaceViewVr1 || null == mSurfaceViewVr2)
                    return;
                if (is3DMode) {
                    mSurfaceView.setVisibility(View.GONE);
                    mSurfaceViewVr1.setVisibility(View.VISIBLE);
                    mSurfaceViewVr2.setVisibility(View.VISIBLE);
                } else {
                    mSurfaceView.setVisibility(View.VISIBLE);
                    mSurfaceViewVr1.setVisibility(View.GONE);
                    mSurfaceViewVr2.setVisibility(View.GONE);
                }
            }
        }, 500);
    }

    private void updateModeUI(int mode) {
        // Preview picks the surfaces for the current 2D or 3D choice, syncs the device state and
        // opens the stream if needed. Browse closes the stream and hides the main surface.
        if (playbackMode != mode) {
            playbackMode = mode;
        }
        updateTopTv();
        switch (mode) {
            case MODE_PREVIEW:
                Logger.d(TAG, " MODE_PREVIEW ...");
                if (is3DMode) {
                    mSurfaceView.setVisibility(View.GONE);
                    mSurfaceViewVr1.setVisibility(View.VISIBLE);
                    mSurfaceViewVr2.setVisibility(View.VISIBLE);
                } else {
                    mSurfaceView.setVisibility(View.VISIBLE);
                    mSurfaceViewVr1.setVisibility(View.GONE);
                    mSurfaceViewVr2.setVisibility(View.GONE);
                }
                syncDeviceState();
                if (!isPlaying()) {
                    openRTS();
                }
                break;
            case MODE_BROWSE:
                Dbug.i(TAG, "updateModeUI");
                closeRTS();
                if (mSurfaceView != null && mSurfaceView.getVisibility() != View.INVISIBLE) {
                    mSurfaceView.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }

    private void syncDeviceState() {
        // Each mirrored flag is copied from the device settings, and its UI updates only when the
        // value changed.
        if (playbackMode != MODE_PREVIEW) return;
        DeviceSettingInfo settingInfo = mApplication.getDeviceSettingInfo();
        if (null != settingInfo) {
            if (recordStatus != settingInfo.getRecordState()) {
                recordStatus = settingInfo.getRecordState();
                Logger.d(TAG, " syncDeviceState recordStatus " + recordStatus);
                handlerVideoUI();
            }
            if (isProjection != settingInfo.isOpenProjection()) {
                isProjection = settingInfo.isOpenProjection();
                handlerProjectionUI();
            }
            if (isRtVoiceOpen != settingInfo.isRTVoice()) {
                isRtVoiceOpen = settingInfo.isRTVoice();
                handlerRTVoiceUI();
            }
            updateResolutionIcon();
        }
    }

    private void updateTopTv() {
        String modeText = playbackMode == MODE_PREVIEW ? getString(R.string.live_preview) : getString(R.string.playback);
        String front = "(" + getString(R.string.front_view) + ")";
        String current = modeText + (mCameraType == 2 ? ("(" + getString(R.string.rear_view) + ")") : front);
    }

    private void checkCameraType() {
        // Nothing happens unless the camera changed. Then the file list for the new camera is
        // requested 200 ms later.
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        if (mCameraType == cameraType) return;
        mCameraType = cameraType;
        updateTopTv();
        handleTFOffline();
        if (null != mHandler) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateResolutionIcon();
                    requestFileMsgText();
                }
            }, 200);
        }
    }

    @Override
    public void onRecord(byte[] data, int state) {
        // Forwards each microphone buffer to the intercom while it exists.
        if (null != data && null != intercomManager) {
            intercomManager.send(data);
        }
    }

    @Override
    public void onState(int state, String msg) {
        // A state report from the recorder stops the send thread. The voice state is marked off on
        // the main thread.
        if (null != intercomManager) {
            intercomManager.stopSendDataThread();
        }
        if (null != mHandler) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    isRtVoiceOpen = false;
                    handlerRTVoiceUI();
                }
            });
        }
    }

    private int getCameraLevel(int cameraType) {
        // Defaults to level 1 without device settings. cameraType 2 reads the rear level, any
        // other value the front level.
        int level = 1;
        DeviceSettingInfo info = BaseApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (cameraType == 2) {
                level = info.getRearLevel();
            } else {
                level = info.getFrontLevel();
            }
        }
        return level;
    }

    private int getVideoRate(int cameraType) {
        // Defaults to 30 without device settings, chosen by camera as in getCameraLevel.
        int rate = 30;
        DeviceSettingInfo info = BaseApplication.getApplication().getDeviceSettingInfo();
        if (info != null) {
            if (cameraType == 2) {
                rate = info.getRearRate();
            } else {
                rate = info.getFrontRate();
            }
        }
        return rate;
    }

    private void updateResolutionUI(boolean isRear, int width, int height) {
        // Only a pending resolution change uses the size reported by the device. The size is
        // mapped to a level, stored for that camera if it changed, and the change is then
        // finished.
        if (isAdjustResolution) {
            Dbug.w(TAG, "adjust resolution step 006. isRear " + isRear + ", w " + width + ", h " + height);
            int level = AppUtils.adjustRtsResolution(width, height);
            if (level != getCameraLevel(mApplication.getDeviceSettingInfo().getCameraType())) {
                if (isRear) {
                    mApplication.getDeviceSettingInfo().setRearLevel(level);
                } else {
                    mApplication.getDeviceSettingInfo().setFrontLevel(level);
                }
            }
            isAdjustResolution = false;
            dismissAdjustingDialog();
        }
        updateResolutionIcon();
    }

    private void updateResolutionIcon() {
        if (isRtspEnable) {
            AppUtils.getRtspResolutionLevel();
            AppUtils.getRtspResolutions();
        } else {
            AppUtils.getStreamResolutionLevel();
            AppUtils.getStreamResolutions();
        }
    }

    private void handleTFOffline() {
    }

    // streamPort: 2224 when the stream is opened by OPEN_RT_STREAM, 2225 by OPEN_PULL_RT_STREAM
    private void recreateStream(NotifyInfo notifyInfo, int streamPort) {
        // Reads w, h and format from the open notice. Missing or non-numeric values become 0, and
        // format becomes -1.
        Dbug.i(TAG, "Open result:" + notifyInfo);
        if (notifyInfo.getParams() == null) {
            return;
        }
        String w = notifyInfo.getParams().get("w");
        String h = notifyInfo.getParams().get("h");
        String formatStr = notifyInfo.getParams().get("format");
        int width = !TextUtils.isEmpty(w) && TextUtils.isDigitsOnly(w) ? Integer.valueOf(w) : 0;
        int height = !TextUtils.isEmpty(h) && TextUtils.isDigitsOnly(h) ? Integer.valueOf(h) : 0;
        int format = -1;
        if (!TextUtils.isEmpty(formatStr) && TextUtils.isDigitsOnly(formatStr)) {
            format = Integer.valueOf(formatStr);
        }
        // Network mode 1, or a missing receiver, builds the receiver here. In mode 1 it listens on
        // the port without a device address.
        if (mApplication.getDeviceDesc().getNetMode() == 1 ||
                mRealtimeStream == null) {
            createStream(1, streamPort);
        }
        // Only format 0 is given the reported resolution.
        if (format == 0)
            mRealtimeStream.setResolution(width, height);
        if (streamPort == 2224) {
            mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
            mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
        } else {
            mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
            mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
        }
        initPlayer("tcp://127.0.0.1:6789");
        initPlayer2("tcp://127.0.0.1:6880");
        initPlayer3("tcp://127.0.0.1:6980");
        // streamPort 2225 marks the rear stream, so the reported size updates the rear level.
        updateResolutionUI(streamPort == 2225, width, height);
        checkCameraType();
    }

    private void createStream(int netMode, int streamPort) {
        // Only network modes 0 and 1 create a receiver. An existing receiver is reused, and a
        // receiving one is left alone.
        Dbug.i(TAG, "createStream==========mode=" + netMode);
        if (netMode == 0 || netMode == 1) {
            if (mRealtimeStream == null) {
                mRealtimeStream = new RealtimeStream(netMode);
                mRealtimeStream.registerStreamListener(realtimePlayerListener);
            }
            Dbug.i(TAG, "Net mode=" + netMode + ", is receiving " + mRealtimeStream.isReceiving());
            if (!mRealtimeStream.isReceiving()) {
                if (netMode == 0) {
                    mRealtimeStream.create(streamPort, ClientManager.getClient().getAddress());
                } else {
                    mRealtimeStream.create(streamPort);
                }
                // The receiver is set up only when it is not already receiving.
                mRealtimeStream.setSoTimeout(5000);//5s
                mRealtimeStream.useDeviceTimestamp(true);
                mRealtimeStream.configure(new int[]{6666, 6668, 6678}, new int[]{1234, 1236, 1238});
            } else {
                Dbug.w(TAG, "stream not receiving");
            }
        } else {
            Dbug.e(TAG, "Create stream failed!!!");
        }
    }

    private void showProgressDialog(FileInfo info) {
        if (info == null) return;


    }

    private void showLocalRecordDialog() {
        // Local recording starts straight away, with no dialog.
        startLocalRecording();
    }

    private void startLocalRecording() {
        if (mRecordVideo == null) {
            mRecordVideo = new VideoRecord();
        }
        // prepare is asynchronous. onPrepared sets the flags that let onVideo and onAudio write,
        // and a stop or error from the recorder tears it down and hides the record UI.
        mRecordVideo.prepare(true, new OnRecordStateListener() {
            @Override
            public void onPrepared() {
                isRecordPrepared = true;
                recordStatus = 1;
                Logger.d(TAG, " [onPrepared] recordStatus " + recordStatus);
                handlerVideoUI();
            }

            @Override
            public void onStop() {
                stopLocalRecording();
                hideVideoUI();//for local record
            }

            @Override
            public void onError(String error) {
                Dbug.e(TAG, "Record error:" + error);
                stopLocalRecording();
                hideVideoUI();//for local record
            }

            @Override
            public void onCompletion(String path) {
            }
        });
    }

    private void stopLocalRecording() {
        // Also stops the REC clock thread. closeRTS calls this, so any stream close stops the
        // clock. recordStatus is left unchanged.
        if (mRecordVideo != null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }
        isRecordPrepared = false;
        if (null != mTimeTask) {
            mTimeTask.stopTask();
            mTimeTask = null;
        }
    }

    private boolean isPlaying() {
        // True only while a receiver exists and reports receiving.
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    private void showDeleteFileDialog() {
        // Built once and reused. Confirming deletes everything only when the checkbox is ticked.
        if (mDeleteFileDialog == null) {
            mDeleteFileDialog = NotifyDialog.newInstance(R.string.dialog_tips,
                    R.string.sure_to_delete,
                    true,
                    R.string.dialog_cancel,
                    R.string.dialog_confirm,
                    new NotifyDialog.OnNegativeClickListener() {
                        @Override
                        public void onClick() {
                            mDeleteFileDialog.dismiss();
                        }
                    },
                    new NotifyDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                            mDeleteFileDialog.dismiss();
                            if (isChecked) {//删除所有文件
                                deleteAllFiles();
                            }
                        }
                    }
            );
            mDeleteFileDialog.setOnCheckedChangeListener(onCheckedChangeListener);
        }
        if (!mDeleteFileDialog.isShowing()) {
            mDeleteFileDialog.show(getSupportFragmentManager(), "Delete_File_Dialog");
        }
    }

    private void showStopRecordingDialog(final OnClickStateListener listener) {
        mStopLocalRecordingDialog = NotifyDialog.newInstance(R.string.dialog_tips, R.string.recording_will_stop,
                R.string.dialog_no,
                R.string.dialog_yes,
                new NotifyDialog.OnNegativeClickListener() {
                    @Override
                    public void onClick() {
                        mStopLocalRecordingDialog.dismiss();
                        mStopLocalRecordingDialog = null;
                        if (listener != null) listener.onCancel();
                    }
                },
                new NotifyDialog.OnPositiveClickListener() {
                    @Override
                    public void onClick() {
                        mStopLocalRecordingDialog.dismiss();
                        mStopLocalRecordingDialog = null;
                        if (listener != null) listener.onConfirm();
                    }
                });
        // Not cancelable, so the user must answer yes or no.
        mStopLocalRecordingDialog.setCancelable(false);
        if (!mStopLocalRecordingDialog.isShowing()) {
            mStopLocalRecordingDialog.show(getSupportFragmentManager(), "Stop_local_recording");
        }
    }

    private final NotifyDialog.OnCheckedChangeListener onCheckedChangeListener = new NotifyDialog.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(boolean bool) {
            isChecked = bool;
        }
    };

    private void tryToStopRecording(final int position) {
        // After the device accepts the stop, the tapped file opens for playback. Cancel only
        // restarts auto play.
        final FileInfo info = mAdapter.getItem(position);
        showStopRecordingDialog(new OnClickStateListener() {
            @Override
            public void onCancel() {
                handleAutoPlay();
            }

            @Override
            public void onConfirm() {
                if (info != null) {
                    ClientManager.getClient().tryToRecordVideo(false, new SendResponse() {
                        @Override
                        public void onResponse(@Code.ResponseCode Integer code) {
                            if (code != 1) {
                                Dbug.e(TAG, "tryToStopRecording Send failed");
                            } else {
                                ToastUtil.showToastShort(info.getName());
                                showPlaybackDialog(info.getPath(), info.getStartTime().getTimeInMillis());
                            }
                        }
                    });
                } else {
                    Dbug.e(TAG, "Select fileInfo is null");
                }

            }
        });
    }

    private IDebugListener mIDebugListener = new IDebugListener() {
        @Override
        public void onStartDebug(String ip, int port, int listenerPort) {
        }

        @Override
        public void onDebugResult(int speed, int lostCount) {
            updateDebug(speed, lostCount);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            Dlog.w(TAG, errorMsg);
        }
    };

    /**
     * Starts the once-per-second fps report and the debug helper, reusing the helper if present.
     */
    private void startDebug() {
        fps = 0;
        isStartDebug = true;
        if (null != mHandler) {
            mHandler.sendEmptyMessage(MSG_FPS_COUNT);
        }
        if (mDebugHelper == null) {
            mDebugHelper = new DebugHelper();
            mDebugHelper.registerDebugListener(mIDebugListener);
        }
        mDebugHelper.startDebug();
    }

    private void closeDebug() {
        // Stops the fps report and releases the helper. Nothing happens if debugging never
        // started.
        if (mDebugHelper != null) {
            isStartDebug = false;
            fps = 0;
            if (null != mHandler) {
                mHandler.removeMessages(MSG_FPS_COUNT);
            }
            mDebugHelper.unregisterDebugListener(mIDebugListener);
            mDebugHelper.closeDebug();
            mDebugHelper = null;
        }
    }

    private void updateDebug(int speed, int lostCount) {
    }

    private void updateDebugFps(int fps) {
    }


    private void updateCoverFlowCarousel() {
    }

    public void rlClick(View v) {

    }


    @OnClick(R.id.btn_back)
    void backClickEvent(View view) {
        finish();
    }


    /**
     * Bound to the iv_record buttons. It posts MSG_TAKE_PHOTO after 100 ms, and the voice and
     * device commands call it with a null view.
     */
    @OnClick({R.id.iv_record, R.id.iv_record_vr1, R.id.iv_record_vr2})
    void takePhotoClickEvent(View view) {
        Log.d(TAG, "takePhotoClickEvent");
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TAKE_PHOTO);
            mHandler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, 100);
        }
    }

    @OnClick({R.id.iv_camera, R.id.iv_camera_vr1, R.id.iv_camera_vr2})
    void recordClickEvent(View view) {
        Log.d(TAG, "recordClickEvent");
        if (mHandler != null) {
            mHandler.removeMessages(MSG_TAKE_VIDEO);
            mHandler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, 100);
        }
    }

    @OnClick({R.id.iv_thv_one, R.id.iv_thv_two, R.id.iv_thv_three})
    void browseFileClickEvent(View view) {
        Log.d(TAG, "browseFileClickEvent");
        startActivity(new Intent(this, BrowseFileActivity3.class));
    }

    @OnClick(R.id.iv_scale)
    void scaleClickEvent(View view) {
        // Cycles 1, 2, 3, 1, sends the new speed over TCP and stores it in BaseApplication.speed.
        speed = speed + 1;
        if (speed == 4) {
            speed = 1;
        }
        ivScaleSpeed.setImageResource(speedRes[speed - 1]);
        mCmdHandler.sendEmptyMessage(SPEED);
        BaseApplication.speed = speed;
    }

    @OnClick(R.id.iv_limited_high)
    void limitedHighClickEvent(View view) {
        // Height hold also shows the bottom bar and stops the throttle stick springing to the
        // bottom.
        if (isLimitedHeight) {
            isLimitedHeight = false;
            ivLimitedHigh.setImageResource(R.mipmap.limited_high_normal);
            rlBottom.setVisibility(View.GONE);
            rbvPower.setIsBottom(true);
        } else {
            isLimitedHeight = true;
            ivLimitedHigh.setImageResource(R.mipmap.limited_high_pressed);
            rlBottom.setVisibility(View.VISIBLE);
            rbvPower.setIsBottom(false);
        }
        mCmdHandler.sendEmptyMessage(LIMITED_HIGH);
    }

    @OnClick(R.id.ll_gyro_on)
    void gyroOnEventClick(View view) {
        // Both branches keep the move stick free of the bottom spring. Only the flag decides
        // whether the accelerometer steers it.
        if (isGroyOn) {
            isGroyOn = false;
            rbvDirection.setIsBottom(false);
            ((ImageView) findViewById(R.id.iv_gory_sw)).setImageResource(R.mipmap.gravitydis);
        } else {
            isGroyOn = true;
            rbvDirection.setIsBottom(false);
            ((ImageView) findViewById(R.id.iv_gory_sw)).setImageResource(R.mipmap.gravityen);
        }
    }

    @OnClick(R.id.iv_turn_ridder)
    void ridderTurnClickEvent(View view) {
        // The panel visibility and the SWITCH command both follow the new flag.
        isShowRidder = !isShowRidder;
        if (!isShowRidder) {
            rlRidderLayout.setVisibility(View.GONE);
            ivTurnRidder.setImageResource(R.mipmap.off_icon);
        } else {
            rlRidderLayout.setVisibility(View.VISIBLE);
            ivTurnRidder.setImageResource(R.mipmap.on_icon);
        }
        mCmdHandler.sendEmptyMessage(SWITCH);
    }

    @OnClick(R.id.iv_360_flip)
    void flip360ClickEvent(View view) {
        // A flip during the 1-second lockout is ignored.
        if (isFlip) {
            isFlip = false;
        } else {
            return;
        }
        iv360flip.setImageResource(R.mipmap.top_fip_h);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFlip = true;
                iv360flip.setImageResource(R.mipmap.top_fip);
            }
        }, 1000);
        mCmdHandler.sendEmptyMessage(FLIP360);
    }

    @OnClick(R.id.ll_speek)
    void speekClickEvent(View view) {
        // The first tap starts the recognizer setup in the background. The voice switch toggles at
        // once, and phrases act only after setup finishes.
        if (!isInitSpeek) {
            initSpeek();
            isInitSpeek = true;
        }
        if (isSpeek) {
            isSpeek = false;
            findViewById(R.id.ll_sp_tips).setVisibility(View.GONE);
            ivSpeek.setImageResource(R.mipmap.speek_off);
        } else {
            isSpeek = true;
            findViewById(R.id.ll_sp_tips).setVisibility(View.VISIBLE);
            ivSpeek.setImageResource(R.mipmap.speek_on);
        }
    }

    //region leftmode
    @OnClick(R.id.v_lr_flip_left)
    void lrFlipLeftClickEvent(View view) {
        // Trim steps stay within 0 to 20. The confirm sound plays at 0, 10 and 20, and each change
        // is sent over TCP. The other trim buttons below follow the same rule.
        if (lrFlipTrimParam == 0) return;
        lrFlipTrimParam = lrFlipTrimParam - 1;
        Logger.e(TAG, " lrFlipTrimParam v_lr_flip_left" + lrFlipTrimParam);
        sbLrFlipTrim.setProgress(lrFlipTrimParam);
        if (lrFlipTrimParam == 0 || lrFlipTrimParam == 10 || lrFlipTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_FLIP_LR);
    }

    @OnClick(R.id.v_lr_flip_right)
    void lrFlipRightClickEvent(View view) {
        if (lrFlipTrimParam == 20) return;
        lrFlipTrimParam = lrFlipTrimParam + 1;
        Logger.e(TAG, " lrFlipTrimParam v_lr_flip_right " + lrFlipTrimParam);
        sbLrFlipTrim.setProgress(lrFlipTrimParam);
        if (lrFlipTrimParam == 0 || lrFlipTrimParam == 10 || lrFlipTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_FLIP_LR);
    }

    @OnClick(R.id.v_lr_side_left)
    void lrSideLeftClickEvent(View view) {
        if (lrSideTrimParam == 0) return;
        lrSideTrimParam = lrSideTrimParam - 1;
        Logger.e(TAG, " lrSideTrimParam v_lr_side_left" + lrSideTrimParam);
        sbLrSideTrim.setProgress(lrSideTrimParam);
        if (lrSideTrimParam == 0 || lrSideTrimParam == 10 || lrSideTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_LR);
    }

    @OnClick(R.id.v_lr_side_right)
    void lrSideRightClickEvent(View view) {
        if (lrSideTrimParam == 20) return;
        lrSideTrimParam = lrSideTrimParam + 1;
        Logger.e(TAG, " lrSideTrimParam v_lr_side_right " + lrSideTrimParam);
        sbLrSideTrim.setProgress(lrSideTrimParam);
        if (lrSideTrimParam == 0 || lrSideTrimParam == 10 || lrSideTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_LR);
    }

    /**
     * Both forward/back bars share fbTrimParam, but each button moves only the bar of its own
     * layout.
     */
    @OnClick(R.id.v_fb_up)
    void fbUpClickEvent(View view) {
        if (fbTrimParam == 20) return;
        fbTrimParam = fbTrimParam + 1;
        Logger.e(TAG, " fbTrimParam v_fb_up" + fbTrimParam);
        sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
        if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_FB);
    }

    @OnClick(R.id.v_fb_down)
    void fbDownClickEvent(View view) {
        if (fbTrimParam == 0) return;
        fbTrimParam = fbTrimParam - 1;
        Logger.e(TAG, " fbTrimParam v_fb_down" + fbTrimParam);
        sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
        if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_FB);
    }

    @OnClick(R.id.v_fb_up_left)
    void fbUpLeftClickEvent(View view) {
        if (fbTrimParam == 20) return;
        fbTrimParam = fbTrimParam + 1;
        Logger.e(TAG, " fbTrimParam v_fb_up_left" + fbTrimParam);
        sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);
        if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_FB);
    }

    @OnClick(R.id.v_fb_down_left)
    void fbDownLeftClickEvent(View view) {
        if (fbTrimParam == 0) return;
        fbTrimParam = fbTrimParam - 1;
        Logger.e(TAG, " fbTrimParam v_fb_down_left" + fbTrimParam);
        sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);
        if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20) {
            okSound();
        } else {
            sound();
        }
        mCmdHandler.sendEmptyMessage(TRIM_FB);
    }
    //endregion

    @OnClick(R.id.iv_onekey_up)
    void onekeyUpClickEvent(View view) {
        // The shared lock blocks take-off, stop and landing for 2 seconds, and the icon shows the
        // pressed image meanwhile.
        if (upStopDownLock) return;
        upStopDownLock = true;
        ((ImageView) findViewById(R.id.iv_onekey_up)).setImageResource(R.mipmap.fly_up_h);
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.iv_onekey_up)).setImageResource(R.mipmap.fly_up);
                upStopDownLock = false;
            }
        }, 2000);
        mCmdHandler.sendEmptyMessage(ONE_FLY);
    }

    @OnClick(R.id.iv_onekey_stop)
    void onekeyStopClickEvent(View view) {
        if (upStopDownLock) return;
        upStopDownLock = true;
        ((ImageView) findViewById(R.id.iv_onekey_stop)).setImageResource(R.mipmap.one_key_stop_h);
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.iv_onekey_stop)).setImageResource(R.mipmap.one_key_stop);
                upStopDownLock = false;
            }
        }, 2000);
        mCmdHandler.sendEmptyMessage(ONE_STOP);
    }

    @OnClick(R.id.iv_onekey_down)
    void onekeyDownClickEvent(View view) {
        if (upStopDownLock) return;
        upStopDownLock = true;
        ((ImageView) findViewById(R.id.iv_onekey_down)).setImageResource(R.mipmap.fly_down_h);
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.iv_onekey_down)).setImageResource(R.mipmap.fly_down);
                upStopDownLock = false;
            }
        }, 2000);
        mCmdHandler.sendEmptyMessage(ONE_FLOW);
    }

    @OnClick(R.id.iv_setting)
    void settingClickEvent(View view) {
        if (isShowSetting) {
            isShowSetting = false;
            llSettings.setVisibility(View.GONE);
        } else {
            isShowSetting = true;
            llSettings.setVisibility(View.VISIBLE);
        }
    }

    private void hideSettings() {
        isShowSetting = false;
        llSettings.setVisibility(View.GONE);
    }

    @OnClick(R.id.iv_rev_back)
    void revBackClickEvent(View view) {
        // The same command goes out either way. Only the local flag alternates.
        if (isRevBack) {
            isRevBack = false;
            mCmdHandler.sendEmptyMessage(DISPLAY_BACK);
        } else {
            mCmdHandler.sendEmptyMessage(DISPLAY_BACK);
            isRevBack = true;
        }
        hideSettings();
    }

    @OnClick({R.id.iv_turn_2d, R.id.iv_turn_2d_vr1})
    void backToMain(View view) {
        findViewById(R.id.rl_vr).setVisibility(View.GONE);
        findViewById(R.id.rl_main).setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        mSurfaceViewVr1.setVisibility(View.GONE);
        mSurfaceViewVr2.setVisibility(View.GONE);
        is3DMode = false;
    }

    @OnClick(R.id.iv_3k_vision)
    void d3kClickEvent(View view) {
        findViewById(R.id.rl_vr).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_main).setVisibility(View.GONE);
        mSurfaceView.setVisibility(View.GONE);
        mSurfaceViewVr1.setVisibility(View.VISIBLE);
        mSurfaceViewVr2.setVisibility(View.VISIBLE);
        is3DMode = true;
        hideSettings();
    }

    @OnClick(R.id.ll_no_head)
    void noHeadClickEvent(View view) {
        if (isNoHead) {
            isNoHead = false;
            ((ImageView) findViewById(R.id.iv_no_head)).setImageResource(R.mipmap.top_headless);
        } else {
            isNoHead = true;
            ((ImageView) findViewById(R.id.iv_no_head)).setImageResource(R.mipmap.top_headless_h);
        }
        mCmdHandler.sendEmptyMessage(NO_HEAD);
        hideSettings();
    }

    @OnClick(R.id.iv_gyro_calibration)
    void gyroCalibrationClickEvent(View view) {
        mCmdHandler.sendEmptyMessage(GYRO_CALIBRATION);
        lrFlipTrimParam = 10;
        lrSideTrimParam = 10;
        fbTrimParam = 10;
        sbLrFlipTrim.setProgress(lrFlipTrimParam);
        sbLrSideTrim.setProgress(lrSideTrimParam);
        sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
        sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);
        hideSettings();
    }

    @OnClick(R.id.iv_draw_fly)
    void flyOrbitClickEvent(View view) {
        RelativeLayout layout = findViewById(R.id.rl_draw_orbit);
        layout.setVisibility(View.VISIBLE);
        layout.requestLayout();
        pcvPowerControl.setBackCenter(isLimitedHeight);
    }

    @OnClick(R.id.iv_back)
    void exitObritClickEvent(View view) {
        findViewById(R.id.rl_draw_orbit).setVisibility(View.GONE);
        if (!isLimitedHeight) {
            rbvPower.setIsBottom(true);
            rbvPower.setPowerPos(power);
        } else {
            rbvPower.setIsBottom(false);
        }
    }

    @OnClick(R.id.tv_draw_stop)
    void stopObritClickEvent(View view) {
        mCmdHandler.sendEmptyMessage(ONE_STOP);
    }

    @OnClick(R.id.ll_draw_speed)
    void orbitSpeedClickEvent(View view) {
        if (orbitSpeedScale == 2) {
            orbitSpeedScale = 5;
        } else if (orbitSpeedScale == 5) {
            orbitSpeedScale = 10;
        } else {
            orbitSpeedScale = 2;
        }
        tvDrawSpeed.setText("" + (int) orbitSpeedScale);
    }

    private void okSound() {
        // Confirm sound for trim values 0, 10 and 20. sound() is the plain step click.
        sp.play(musicOk, 1, 1, 0, 0, 1);
    }

    private void sound() {
        sp.play(music, 1, 1, 0, 0, 1);
    }

    private void syncControlValue() {
        // After 500 ms, seven settings go out 100 ms apart. Example: SPEED at 600 ms and SWITCH at
        // 1200 ms after the call.
        Logger.d(TAG, " syncControlValue");
        mCmdHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCmdHandler.sendEmptyMessageDelayed(SPEED, DELAY_TIME * 1);
                mCmdHandler.sendEmptyMessageDelayed(TRIM_FB, DELAY_TIME * 2);
                mCmdHandler.sendEmptyMessageDelayed(TRIM_FLIP_LR, DELAY_TIME * 3);
                mCmdHandler.sendEmptyMessageDelayed(TRIM_LR, DELAY_TIME * 4);
                mCmdHandler.sendEmptyMessageDelayed(LIMITED_HIGH, DELAY_TIME * 5);
                mCmdHandler.sendEmptyMessageDelayed(NO_HEAD, DELAY_TIME * 6);
                mCmdHandler.sendEmptyMessageDelayed(SWITCH, DELAY_TIME * 7);

            }
        }, DELAY_TIME * 5);

    }

    /**
     * Message codes for mCmdHandler. They must differ from each other and from TIMER_UPDATE,
     * MSG_UDP_INIT and MSG_FLY_ORBIT_DRAW, which share the same switch.
     */
    private static final int SPEED = 1;
    private static final int FRONT_BACK3 = 1106;
    private static final int FLAP3 = 1105;
    private static final int TRIM_LR = 10;
    private static final int TRIM_FB = 8;
    private static final int TRIM_FLIP_LR = 9;
    private static final int ONE_FLY = 11;
    private static final int ONE_FLOW = 12;
    private static final int ONE_STOP = 13;
    private static final int FLIP360 = 2;
    private static final int TRUN = 7;
    private static final int FRONT_BACK = 6;
    private static final int FLAP = 5;
    private static final int POWER = 4;
    private static final int DISPLAY_BACK = 3;
    private static final int GYRO_CALIBRATION = 14;
    private static final int LIMITED_HIGH = 15;
    private static final int NO_HEAD = 16;
    private static final int SWITCH = 17;
    private static final int HEART_BEAT = 18;
    private static final int POWER_DRAW_ORBIT = 10004;

    /**
     * Sends TIMER_UPDATE about once a second until stopped. The handler is held through a
     * WeakReference so the thread does not keep it reachable.
     */
    private static class TimeTask extends Thread {
        private WeakReference<Handler> handlerRef = null;
        private boolean isTimeRunning = false;
        private long timestamp = 0;

        TimeTask(Handler handler) {
            this.handlerRef = new WeakReference<>(handler);
        }

        /**
         * SystemClock.sleep does not throw on interrupt, so the loop ends within about one second
         * of this call.
         */
        void stopTask() {
            isTimeRunning = false;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            isTimeRunning = true;
            while (isTimeRunning && !isInterrupted()) {
                SystemClock.sleep(1000L);
                long currentMil = System.currentTimeMillis();
                // A tick is sent only if the handler still exists and a full second has passed
                // since the last one.
                if (handlerRef != null && handlerRef.get() != null && currentMil - timestamp >= 1000L) {
                    handlerRef.get().obtainMessage(TIMER_UPDATE).sendToTarget();
                    timestamp = currentMil;
                }
            }
        }
    }
}
