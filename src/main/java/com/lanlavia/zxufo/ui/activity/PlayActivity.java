/*
 * Runs the drone flight screen. Two on-screen sticks, trim buttons, a power slider, a drawn flight
 * path, voice commands and the accelerometer all write shared control fields (power, lrFlip,
 * lrMove, fbMove, the trims), then post a message to mHandler, which sends those values over UDP
 * or as CommandHub commands. Live video arrives through an AVPlayer socket in onRTStreamListener
 * and is drawn into one main MjpegView or two side-by-side ones; frames can be saved as photos or
 * recorded into local AVI files when the device reports no card. Device replies come in as
 * broadcasts to mReceiver, which updates stream, resolution and card state and asks for more
 * status. Wi-Fi broadcasts drive handlerConnect, which tears the sockets down and rebuilds them in
 * a fixed order.
 */
package com.lanlavia.zxufo.ui.activity;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.Udp.OnCallBack;
import com.lanlavia.zxufo.Udp.Udp;
import com.lanlavia.zxufo.service.CommunicationService;
import com.lanlavia.zxufo.service.DataHandlerService;
import com.lanlavia.zxufo.ui.widget.DrawOrbitView;
import com.lanlavia.zxufo.ui.widget.MjpegView;
import com.lanlavia.zxufo.ui.widget.PowerControl2View;
import com.lanlavia.zxufo.ui.widget.RenderView;
import com.lanlavia.zxufo.ui.widget.VerticalPageSeekBar;
import com.lanlavia.zxufo.utils.BitmapUtil;
import com.lanlavia.zxufo.utils.BufChangeHex;
import com.lanlavia.zxufo.utils.CalcUtil;
import com.lanlavia.zxufo.utils.CommandManager;
import com.lanlavia.zxufo.utils.IAction;
import com.lanlavia.zxufo.utils.LogFileUtil;
import com.lanlavia.zxufo.utils.Logger;
import com.lanlavia.zxufo.utils.ShareUtil;
import com.lanlavia.zxufo.utils.StorageUtil;
import com.lanlavia.zxufo.utils.TimeFormater;
import com.lanlavia.zxufo.utils.Tshow;
import com.lanlavia.zxufo.utils.WifiHelper;

import edu.cmu.pocketsphinx.Assets;
import edu.cmu.pocketsphinx.Hypothesis;
import edu.cmu.pocketsphinx.RecognitionListener;
import edu.cmu.pocketsphinx.SpeechRecognizer;
import edu.cmu.pocketsphinx.SpeechRecognizerSetup;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements SensorEventListener for the accelerometer callbacks and RecognitionListener for the
 * speech recognizer callbacks; both are registered on this instance, so they stop only when
 * onDestroy unregisters the sensor and closeSpeek shuts the recognizer.
 */
public class PlayActivity extends BaseActivity implements ICommon, IAction, SensorEventListener, RecognitionListener {

    /**
     * Handler message that reads cached device status 0027 and then sends either 0014 or 0015. It
     * is used only on the route where the device reports a card.
     */
    private static final int MSG_TAKING_VIDEO = 0x102;
    private static final int MSG_CHANGE_MODE = 0x100;

    /**
     * Posted about once a second by TimeTask; each accepted tick adds one second to
     * recordTimeCount and rewrites the three REC labels.
     */
    private static final int TIMER_UPDATE = 0x104;

    /**
     * 60*60*24 = 86400, given to the AVI streamer as its duration, both when the streamer is
     * created and on every initAVIStreamer call.
     */
    private static final int DEFAULT_INTERVAL_TIME = 60 * 60 * 24;

    /**
     * 62,914,560 bytes per recorded file. startNoCardRecording divides free space by this to cap
     * how many finished files onCompletion keeps.
     */
    private static final long DEFAULT_VIDEO_SIZE = 60 * 1024 * 1024;//预估值，最小60MB

    /**
     * 31,457,280 bytes. With free space at or below this, neither local recording nor photo saving
     * starts.
     */
    private static final long MIN_STORAGE_SPACE = 30 * 1024 * 1024;     //最小存储

    private static final String TAG = "PlayActivity";

    /**
     * Main view for single-screen mode; vr1 and vr2 show the same frames side by side in 3D mode.
     * Every frame is drawn into all three, and the two side views are sized at half the stream
     * width and height.
     */
    @BindView(R.id.mv_surface)
    MjpegView mSurfaceView;             //mj_jpeg采流试图  主
    @BindView(R.id.mv_surface_vr1)
    MjpegView mSurfaceViewVr1;         //mj_jpeg采流试图  左
    @BindView(R.id.mv_surface_vr2)
    MjpegView mSurfaceViewVr2;         //mj_jpeg采流试图  右

    /**
     * The no-connection images are hidden, and the matching surface shown, when a
     * connection-success broadcast arrives.
     */
    @BindView(R.id.iv_no_connect)
    ImageView ivNoConnect;

    @BindView(R.id.iv_no_connect_vr1)
    ImageView ivNoConnectVr1;

    @BindView(R.id.iv_no_connect_vr2)
    ImageView ivNoConnectVr2;

    /**
     * The right-hand pair and the left-hand pair of sticks share the same two listeners, so
     * whichever pair showLeftModeView makes visible writes the same fields.
     */
    @BindView(R.id.rbv_direction)
    RenderView rbvDirection;                //方向控制杆

    @BindView(R.id.rbv_power)
    RenderView rbvPower;                    //速度控制杆

    @BindView(R.id.rbv_direction_left)
    RenderView rbvDirectionLeft;

    @BindView(R.id.rbv_power_left)
    RenderView rbvPowerLeft;

    /**
     * Made visible only for the 200 ms fade in flashScreen, then hidden again by the animation
     * listener.
     */
    @BindView(R.id.fl_flash_frame)
    FrameLayout mScreenFlash;       //全屏白色view

    @BindView(R.id.tv_record_time)
    TextView tvRecordTime;             //录像时间显示   主

    @BindView(R.id.tv_record_time_vr1)
    TextView tvRecordTimeVr1;         //录像时间显示   左

    @BindView(R.id.tv_record_time_vr2)
    TextView tvRecordTimeVr2;         //录像时间显示   右

    @BindView(R.id.iv_review)
    ImageView ivReview;

    /**
     * Shown and hidden by settingClickEvent; hideSettings closes it after each settings action.
     */
    @BindView(R.id.ll_setting)
    LinearLayout llSettings;                //设置按钮组

    @BindView(R.id.iv_scale)
    ImageView ivScaleSpeed;

    @BindView(R.id.iv_360_flip)
    ImageView iv360flip;

    /**
     * Trim bars only display values; initViews disables them, so the trim buttons are the only way
     * the trim fields change.
     */
    @BindView(R.id.sb_lr_flip_trim)
    SeekBar sbLrFlipTrim;             //左右飞行翻转微调

    @BindView(R.id.sb_lr_side_trim)
    SeekBar sbLrSideTrim;             //左右飞行平移微调

    @BindView(R.id.sb_fb_trim)
    VerticalPageSeekBar sbFbTrim;       //上下飞行轴微调

    /**
     * Left-hand copy of the forward/back trim bar. It shares fbTrimParam with sbFbTrim, but each
     * button updates only its own bar.
     */
    @BindView(R.id.sb_fb_trim_left)
    VerticalPageSeekBar sbFbTrimLeft;       //上下飞行轴微调


    @BindView(R.id.tl_bottom)
    RelativeLayout rlBottom;                //底部lay

    @BindView(R.id.iv_limited_high)
    ImageView ivLimitedHigh;                //定高

    @BindView(R.id.iv_turn_ridder)
    ImageView ivTurnRidder;

    @BindView(R.id.rl_fb_left_mode)
    RelativeLayout rlFbLeftMode;

    @BindView(R.id.rl_fb_right_mode)
    RelativeLayout rlFbRightMode;

    /**
     * Drawing surface for flight paths. Finished strokes arrive in onUp, and moveAnima moves its
     * position marker along the path while drawFly flies it.
     */
    @BindView(R.id.dov_draw_view)
    DrawOrbitView dovOrbitView;

    /**
     * Power slider for orbit mode; its 0..1 value is scaled to 0..255 and written to power.
     */
    @BindView(R.id.pcv_control)
    PowerControl2View pcvPowerControl;

    @BindView(R.id.rl_ridder_layout)
    View rlRidderLayout;

    @BindView(R.id.iv_speek)
    ImageView ivSpeek;

    /**
     * Stays null until the background setup in runRecognizerSetup finishes; reset and closeSpeek
     * use it.
     */
    private SpeechRecognizer recognizer;

    @BindView(R.id.iv_draw_speed)
    TextView tvDrawSpeed;

    /**
     * Latest marker animators. moveAnima replaces them for every segment and onCancle cancels
     * them.
     */
    private ValueAnimator valueAnimatorX;
    private ValueAnimator valueAnimatorY;


    private BaseApplication mApplication;

    // Drawn paths waiting for drawFly, oldest first; each replay takes its own.
    private final Queue<List<Point>> drawlists = new ConcurrentLinkedQueue<>();
    /**
     * Milliseconds of flight per unit of drawn distance, cycling 2, 5, 10. A segment 50 long at
     * scale 2 lasts 100 ms, and at 10 it lasts 500 ms.
     */
    private double orbitSpeedScale = 2;

    /**
     * True while a drawn path may be flown. onCancle clears it, so drawFly stops before sending
     * its next segment; onUp sets it again.
     */
    private boolean isShowEffice = true;

    /**
     * Speed level 1..3. It indexes speedRes as speed-1 and is sent as-is by the SPEED message.
     */
    private int speed = 1;
    /**
     * Stick axis values sent to the device, 0..255; 128 is the centre that voice commands and
     * drawFly return to. power is 0..255 from the power stick or the slider.
     */
    private int fbMove;
    private int lrFlip;
    private int lrMove;
    private int power;
    /**
     * Sound ids returned by SoundPool.load in initSound and played by okSound, sound and
     * shootSound.
     */
    private int musicOk;
    private int music;
    private int musicPhone;

    /**
     * Runs drawFly; it is created in initData, and every onUp submits one run to it.
     */
    public ExecutorService threadPool;


    private int[] speedRes = new int[]{R.mipmap.san, R.mipmap.liu, R.mipmap.bai};
    private int[] videoQualityRes = new int[]{R.mipmap.de_low, R.mipmap.de_mid, R.mipmap.de_high};
    private int videoQuality = 1;
    /**
     * Time of the last counted second. A TIMER_UPDATE less than 1000 ms after it adds nothing.
     */
    private long timestamp = 0;


    //Head--------------
    private boolean isLimitedHeight = false;
    /**
     * Sent by the SWITCH message as "1" when true and "2" when false.
     */
    private boolean isShowRidder = true;
    /**
     * False for the 1 s after a 360 flip press, which blocks another flip command in that window.
     */
    private boolean isFlip = true;
    /**
     * Recognized phrases are acted on only while this is true; the recognizer keeps listening
     * either way.
     */
    private boolean isSpeek = false;


    //----TrimControl-----
    boolean isAutoSaveParam = false;
    /**
     * Trim values stay in 0..20, centre 10. The buttons stop at the ends, and gyro calibration
     * puts all three back to 10.
     */
    private int lrFlipTrimParam = 10;       //0~20
    private int lrSideTrimParam = 10;       //0~20
    private int fbTrimParam = 10;           //0~20
    //---------------
    private boolean upStopDownLock = false; //发送后锁定
    private boolean isShowSetting = false;

    private boolean isRevBack = false;

    /**
     * While true, accelerometer x and y drive the direction stick through setPositionGray.
     */
    private boolean isGroyOn = false;       //方向杆跟随手机陀螺仪
    private boolean isLeftMode = false;
    private boolean is3DMode = false;
    private boolean isNoHead = false;

    private boolean isShowOrbit = false;

    private boolean is720pReview = false;
    private boolean is1080pCmd = false;

    /**
     * Taken from the eighth parameter of a 0050 reply ("0" means false). It decides how a 1280x720
     * resolution reply is handled.
     */
    private boolean isSupport720P = false;
    private boolean isHasResoulutonCmd = false;
    /**
     * Set from the sdcard_state broadcast. recordClickEvent records locally when false and asks
     * the device to record when true.
     */
    private boolean isCardOnline = false;

    /**
     * Tip labels for voice commands; cmdViewChange's index 0..7 picks one, in the same order
     * speekParse uses.
     */
    int[] spRes = new int[]{
            R.id.tv_sp_cmd0,
            R.id.tv_sp_cmd1,
            R.id.tv_sp_cmd2,
            R.id.tv_sp_cmd3,
            R.id.tv_sp_cmd4,
            R.id.tv_sp_cmd5,
            R.id.tv_sp_cmd6,
            R.id.tv_sp_cmd7
    };

@Override
protected int getLayoutId() {
    return R.layout.activity_play;
}

@Override
protected void initVariables() {
    // Reads saved preferences before the views are set up. speedRes[speed - 1] needs
    // BaseApplication.speed in 1..3, because any other value indexes outside the array.
    mApplication = (BaseApplication) getApplication();
    isAutoSaveParam = ShareUtil.getIsAutoSaveParam(mContext);
    if (isAutoSaveParam) {
        // Preference keys 0, 1 and 2 stand for forward/back, flip and side trims, the same keys
        // onStop writes.
        lrFlipTrimParam = ShareUtil.getTrimValue(mContext, 1);
        lrSideTrimParam = ShareUtil.getTrimValue(mContext, 2);
        fbTrimParam = ShareUtil.getTrimValue(mContext, 0);
    }

    isLeftMode = ShareUtil.getIsLeftHandMode(mContext);

    is720pReview = ShareUtil.getIsReview720P(mContext);

    speed = BaseApplication.speed;

    ivScaleSpeed.setImageResource(speedRes[speed - 1]);

    // isShowRidder starts true, so the layout begins visible with the on icon; this is the same
    // branch ridderTurnClickEvent uses.
    if (!isShowRidder) {
        rlRidderLayout.setVisibility(View.GONE);
        ivTurnRidder.setImageResource(R.mipmap.off_icon);
    } else {
        rlRidderLayout.setVisibility(View.VISIBLE);
        ivTurnRidder.setImageResource(R.mipmap.on_icon);
    }

}

@Override
protected void initViews(Bundle savedInstanceState) {

    // Both hand layouts get the same setup and the same listeners, so switching hands never
    // changes what is sent.
    rbvPower.setIsBottom(true);
    rbvDirection.setSupportLR(true);

    rbvPower.setOnRenderViewMoveListener(poweMoveListener);

    rbvDirection.setOnRenderViewMoveListener(directionMoveLisener);

    rbvPowerLeft.setIsBottom(true);
    rbvDirectionLeft.setSupportLR(true);

    rbvPowerLeft.setOnRenderViewMoveListener(poweMoveListener);

    rbvDirectionLeft.setOnRenderViewMoveListener(directionMoveLisener);


    sbLrFlipTrim.setEnabled(false);
    sbLrSideTrim.setEnabled(false);
    sbFbTrim.setEnabled(false);
    sbFbTrimLeft.setEnabled(false);
    // Bars start at the loaded or default trim values; the forward/back bars use
    // setProgressSpecialPage with a maximum of 20.
    sbLrFlipTrim.setProgress(lrFlipTrimParam);
    sbLrSideTrim.setProgress(lrSideTrimParam);
    sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
    sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);

    showLeftModeView(isLeftMode);

    tvDrawSpeed.setText(((int) orbitSpeedScale) + "");

    // A finished stroke is stored as its own copy in drawlists, and one drawFly run is submitted
    // for it; each run polls exactly one path.
    dovOrbitView.setOnUpListener(new DrawOrbitView.OnUpListener() {
        @Override
        public void onUp(List<Point> list) {
            drawlists.add(new ArrayList<>(list));

            isShowEffice = true;

            threadPool.submit(drawFly);

        }

        @Override
        public void onCancle() {
            Log.d(TAG, "onCancle ");
            // Cancelling clears the flag drawFly checks before each segment and stops the marker
            // animations at once.
            isShowEffice = false;
            if (valueAnimatorX != null)
                valueAnimatorX.cancel();
            if (valueAnimatorY != null)
                valueAnimatorY.cancel();
        }
    });

    // The slider starts from the current power, which is 0 on first entry.
    pcvPowerControl.setScale(power / 255f);
    pcvPowerControl.setOnMoveChangeListener(new PowerControl2View.OnMoveChangeListener() {
        @Override
        public void onMoveChange(float value) {
            Log.d(TAG, "onMoveChange " + "value " + value);
            // Slider value 0..1 becomes 0..255; for example, 0.5 gives 127.
            power = (int) (value * 255);

            // Sends only when power moved at least SPACE (16) from the last value sent, reached
            // 255, or fell below 16 while the last sent value was not 0. With oldPower 100, a
            // power of 110 is ignored, 116 is sent, and 10 is sent as 0.
            if (!(power >= (oldPower + SPACE) || power <= (oldPower - SPACE) || (power == 255 && oldPower != 255) || (power < SPACE && oldPower != 0))) {

            } else {
                if (power < SPACE)
                    power = 0;

                // Mirrors the slider onto the power stick, then POWER sends power over UDP.
                rbvPower.setPowerPos(power);
                mHandler.sendEmptyMessage(POWER);
                oldPower = power;
            }


        }
    });

}

@Override
protected void initData() {

    // Setup order: sounds, sensor, control socket service, UDP, thread pool, video socket,
    // receivers, then control sync and the first heartbeat.
    initSound();

    initSensor();

    initSocket();

    initUdp();

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    // The pool drawFly runs on is created here; a drawn path submitted before this point would
    // have no pool to run on.
    threadPool = Executors.newCachedThreadPool();

    initPlaySocket();

    registerBroadcast();

    registerWifiBroadcast();


    //同步控制参数
    syncControlValue();

    // The first heartbeat goes out 500 ms later; after that, each heartbeat schedules the next one
    // 1 s later.
    mHandler.sendEmptyMessageDelayed(HEART_BEAT, 500);

    initDataConvertService();

}

private void initUdp() {
    // UDP init goes through the handler, which retries it every second on failure.
    mHandler.sendEmptyMessage(MSG_UDP_INIT);
}

private void initPlaySocket() {
    // Also called by handlerConnect and newConnectDevice on reconnect, so any previous AVPlayer is
    // destroyed before a new one is made.
    mCommandHub = CommandHub.getInstance();
    mCommandHub.setHeartbeat(1000);
    mCommandManager = CommandManager.getInstance();
    if (mAVPlayer != null) {
        try {
            mAVPlayer.destroy();
        } catch (AVPlayerException e) {
            e.printStackTrace();
        }
    }
    mAVPlayer = new AVPlayer();
    // If createSocket returns false, nothing listens and no frames reach onRTStreamListener; this
    // is only logged.
    if (mAVPlayer.createSocket(2224, -1, "", 2)) {
        mAVPlayer.setQueueMax(1, 30, 256);
        try {
            mAVPlayer.startListening();
        } catch (AVPlayerException e) {
            Logger.i(TAG, "failed " + e.toString());
            e.printStackTrace();
        }
        Logger.i(TAG, "Create socket success");
    } else {
        Logger.e(TAG, "Create socket fail");
    }

    // The replies to these status requests come back as broadcasts to mReceiver.
    mCommandHub.requestStatus("1", "0056");
    mCommandHub.requestStatus("1", "0057");
    mCommandHub.requestStatus("1", "0052");

    // The streamer is created only when null. destorySocket and release set it to null, so the
    // next reconnect builds a fresh one with the record listener.
    if (mAVIStreamer == null) {
        mAVIStreamer = new AVIStreamer();
        mAVIStreamer.setDuration(DEFAULT_INTERVAL_TIME);
        mAVIStreamer.setOnRecordListener(onRecordListener);
    }


}

private void initSensor() {
    // Accelerometer at game rate. onSensorChanged uses only x and y, and only while isGroyOn is
    // set.
    mSensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    mSensor = mSensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    mSensorMgr.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
}

private void initSpeek() {
    runRecognizerSetup();
}

@SuppressLint("StaticFieldLeak")
private void runRecognizerSetup() {
    // Asset syncing and recognizer building run in doInBackground; onPostExecute starts listening
    // through reset only when no IOException came back.
    Tshow.showLong(this, "语音识别正在初始化... ");
    new AsyncTask<Void, Void, Exception>() {
        @Override
        protected Exception doInBackground(Void... params) {
            try {
                Assets assets = new Assets(PlayActivity.this);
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

                Tshow.showShort(mContext, "语音识别初始化失败 ");

            } else {

                Tshow.showShort(mContext, "语音识别初始化完成 ");
                reset();
            }
        }
    }.execute();
}

private void setupRecognizer(File assetsDir) throws IOException {
    // Builds the recognizer from the synced acoustic model and dictionary, then adds the grammar
    // file as the search named KEYPHRASE, which reset listens on.
    recognizer = SpeechRecognizerSetup.defaultSetup()
            .setAcousticModel(new File(assetsDir, "zh-ptm"))
            .setDictionary(new File(assetsDir, "cmudict-zh.dict"))
            .setKeywordThreshold(Float.MIN_VALUE)
            .setBoolean("-allphone_ci", true)
            .setFloat("-vad_threshold", 3.0)
            .getRecognizer();
    recognizer.addListener(this);

    // Create grammar-based searches.
    File menuGrammar = new File(assetsDir, "control_zh.gram");
    recognizer.addGrammarSearch(KEYPHRASE, menuGrammar);
}

/**
 * Stops any current search, then listens again on the grammar search. It runs after setup and
 * after each end of speech, so listening continues without end.
 */
private void reset() {
    recognizer.stop();
    recognizer.startListening(KEYPHRASE);
}

private static final String KEYPHRASE = "control";


@Override
public void onBeginningOfSpeech() {
}

/**
 * Restart listening once speech ends
 */
@Override
public void onEndOfSpeech() {
    reset();
}

@Override
public void onResult(Hypothesis hypothesis) {
    // A null hypothesis is ignored; otherwise the whole recognized string goes to speekParse,
    // which needs an exact phrase match.
    if (hypothesis != null) {
        String text = hypothesis.getHypstr();

        Log.e(TAG, "onResult: " + text);

        if (isSpeek)
            speekParse(text);

    }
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

/**
 * Maps exact phrases to the same actions as the buttons. Each direction phrase drives one axis to
 * 0 or 255, sends it three times through FRONT_BACK3 or FLAP3, and 2 s later sends 128 the same
 * way. Phrases not listed do nothing.
 */
private void speekParse(String cmd) {

    switch (cmd) {
        case "起飞":
            onekeyUpClickEvent(null);
            cmdViewChange(0);
            break;
        case "降落":
        case "下降":
        case "落":
            onekeyDownClickEvent(null);
            cmdViewChange(1);
            break;
        case "前进":
        case "前":
            // 255 on the forward/back axis is sent now; the posted runnable returns it to centre
            // 128 after 2000 ms.
            fbMove = 255;
            mHandler.sendEmptyMessage(FRONT_BACK3);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fbMove = 128;
                    mHandler.sendEmptyMessage(FRONT_BACK3);
                }
            }, 2000);
            // 前
            rbvDirection.setHorzontalSide(true);
            cmdViewChange(2, true);
            break;
        case "后退":
        case "后":
            fbMove = 0;
            mHandler.sendEmptyMessage(FRONT_BACK3);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fbMove = 128;
                    mHandler.sendEmptyMessage(FRONT_BACK3);
                }
            }, 2000);

            // 后
            rbvDirection.setHorzontalSide(false);
            cmdViewChange(3, true);
            break;
        case "向左":
        case "左":
        case "左移":
            // 左
            lrMove = 0;
            mHandler.sendEmptyMessage(FLAP3);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lrMove = 128;
                    mHandler.sendEmptyMessage(FLAP3);
                }
            }, 2000);

            rbvDirection.setVertialSide(false);
            cmdViewChange(4, true);
            break;
        case "向右":
        case "右":
            // 右
            lrMove = 255;
            mHandler.sendEmptyMessage(FLAP3);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lrMove = 128;
                    mHandler.sendEmptyMessage(FLAP3);
                }
            }, 2000);

            rbvDirection.setVertialSide(true);
            cmdViewChange(5, true);
            break;
        case "拍照":
        case "拍":
            takePhotoClickEvent(null);
            cmdViewChange(6);
            break;
        case "摄像":
        case "录像":
            recordClickEvent(null);
            cmdViewChange(7);
            break;
        default:
            break;
    }


}

/**
 * Speech TextView change
 *
 * @param index    视图号
 * @param isCenter 是否归正手柄
 */
private synchronized void cmdViewChange(int index, boolean isCenter) {
    // Turns the tip label red and, 2 s later, back to white, recentring the direction stick too
    // when isCenter is set. index must be 0..7 to stay inside spRes.
    final TextView tv = findViewById(spRes[index]);
    tv.setTextColor(getResources().getColor(R.color.red));

    tv.postDelayed(new Runnable() {
        @Override
        public void run() {
            if (isCenter)
                if (rbvDirection != null)
                    rbvDirection.setInCenter();
            if (tv != null)
                tv.setTextColor(getResources().getColor(R.color.white));
        }
    }, 2000);
}

private synchronized void cmdViewChange(int index) {
    cmdViewChange(index, false);
}

/**
 * 适配左右手模式
 *
 * @param isLeftMode
 */
private void showLeftModeView(boolean isLeftMode) {
    // Only one pair of sticks and one forward/back trim group is visible at a time; both pairs
    // write the same fields.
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

@Override
public void onSensorChanged(SensorEvent event) {

    // Values are raw accelerometer readings; z is read but not passed on.
    float gx = event.values[0];
    float gy = event.values[1];
    float gz = event.values[2];

    //只读取 x轴和y轴数据
    if (isGroyOn)
        rbvDirection.setPositionGray(gx, gy);


}

@Override
public void onAccuracyChanged(Sensor sensor, int accuracy) {

}

@OnClick(R.id.iv_back)
void backClickEvent(View v) {
    finish();
}

@OnClick({R.id.iv_take, R.id.tv_take, R.id.fl_take})
void takePhotoClickEvent(View v) {

    // A capture starts only when none is pending; a second tap within 1000 ms gets a wait toast.
    // The photo itself is written by onVideo on the next video frame.
    if (!noCardTaking) {
        if (!BufChangeHex.isFastDoubleClick(1000)) {
            startNoCardTaking();
        } else {
            Toast.makeText(mContext, "dengdeng...", Toast.LENGTH_SHORT).show();
        }
    } else
        Toast.makeText(mContext, "拍照", Toast.LENGTH_SHORT).show();


}


@OnClick({R.id.iv_record, R.id.tv_record, R.id.fl_record})
void recordClickEvent(View v) {
    // Without a card, the tap toggles local AVI recording of the stream. With a card, the device
    // is asked to record instead.
    if (!isCardOnline) { //如果卡没有插入执行本地录制
        if (noCardRecording) {
            hideRecordingUI();
            stopNoCardRecording();
        } else {
            // The counter starts from zero, and the streamer is reconfigured with the frame rate
            // and size last reported by a 0050 reply.
            recordTimeCount = 0;
            initAVIStreamer(frameRate, videoWidth, videoHeight, DEFAULT_INTERVAL_TIME);
            startNoCardRecording();
            showRecordingUI();
        }
    } else {
        // Pending decisions are dropped so repeated taps within 250 ms (MSG_DELAY) produce only
        // one start or stop.
        mHandler.removeMessages(MSG_TAKING_VIDEO);
        mHandler.sendEmptyMessageDelayed(MSG_TAKING_VIDEO, MSG_DELAY);
        // Command 0001 goes out at once; the start/stop decision is made 250 ms later from cached
        // status 0027.
        CommandHub.getInstance().sendCommand("1", "0001", "0");
    }

}

@OnClick({R.id.fl_video, R.id.tv_video, R.id.iv_video})
void browseFileClickEvent(View v) {
    startActivity(new Intent(this, BrowseFileActivity.class));
}


@OnClick({R.id.iv_exit_vr, R.id.tv_exit_vr})
void backToMain(View v) {
    // Leaves 3D mode: the VR box is hidden and only the main surface stays visible.
    LinearLayout llVrBox = findViewById(R.id.rl_vr);
    llVrBox.setVisibility(View.GONE);

    findViewById(R.id.rl_main).setVisibility(View.VISIBLE);

    mSurfaceView.setVisibility(View.VISIBLE);
    mSurfaceViewVr1.setVisibility(View.GONE);
    mSurfaceViewVr2.setVisibility(View.GONE);
    is3DMode = false;
}

@OnClick({R.id.iv_scale})
void scaleClickEvent(View v) {
    // Cycles 1, 2, 3, 1. Saving the level in BaseApplication.speed lets initVariables restore it
    // the next time the screen opens.
    speed++;

    if (speed == 4)
        speed = 1;

    ivScaleSpeed.setImageResource(speedRes[speed - 1]);

    mHandler.sendEmptyMessage(SPEED);


    BaseApplication.speed = speed;

}

@OnClick(R.id.iv_limited_high)
void limitedHighClickEvent(View v) {
    // Toggles height hold. While on, the bottom bar is shown and the power stick is not held at
    // the bottom; LIMITED_HIGH sends "1" for on and "2" for off.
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
    mHandler.sendEmptyMessage(LIMITED_HIGH);
}

@OnClick(R.id.ll_gyro)
void gyroOnEventClick(View v) {
    // Both branches call setIsBottom(false); only the flag and the icon differ.
    if (isGroyOn) {
        isGroyOn = false;
        rbvDirection.setIsBottom(false);
        ImageView iv = findViewById(R.id.iv_gory_sw);
        iv.setImageResource(R.mipmap.gravitydis);
    } else {
        isGroyOn = true;
        rbvDirection.setIsBottom(false);
        ImageView iv = findViewById(R.id.iv_gory_sw);
        iv.setImageResource(R.mipmap.gravityen);
    }

}

@OnClick(R.id.iv_turn_ridder)
void ridderTurnClickEvent(View v) {
    // The layout and icon follow the flag, and SWITCH sends its new value to the device.
    isShowRidder = !isShowRidder;
    if (!isShowRidder) {
        rlRidderLayout.setVisibility(View.GONE);
        ivTurnRidder.setImageResource(R.mipmap.off_icon);
    } else {
        rlRidderLayout.setVisibility(View.VISIBLE);
        ivTurnRidder.setImageResource(R.mipmap.on_icon);
    }

    mHandler.sendEmptyMessage(SWITCH);

}

@OnClick(R.id.iv_360_flip)
void flip360ClickEvent(View v) {
    // Presses within 1 s of the last one are ignored, because isFlip returns to true only in the
    // delayed runnable.
    if (isFlip) {
        isFlip = false;
        iv360flip.setImageResource(R.mipmap.top_fip_h);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isFlip = true;
                iv360flip.setImageResource(R.mipmap.top_fip);
            }
        }, 1000);
        mHandler.sendEmptyMessage(FLIP360);
    }

}

@OnClick(R.id.iv_speek)
void speekClickEvent(View v) {

    // Setup is started once. isInitSpeek is set before setup finishes, so another tap during setup
    // does not start a second one.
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

@OnClick({R.id.tv_view_lr_flip_left})
void lrFlipLeftClickEvent(View v) {
    // Lowers the flip trim by one, stopping at 0. The distinct sound plays at 0, 10 and 20, and
    // TRIM_FLIP_LR sends the new value.
    if (lrFlipTrimParam == 0)
        return;
    lrFlipTrimParam--;
    Logger.e(TAG, " lrFlipTrimParam v_lr_flip_left" + lrFlipTrimParam);
    sbLrFlipTrim.setProgress(lrFlipTrimParam);
    if (lrFlipTrimParam == 0 || lrFlipTrimParam == 10 || lrFlipTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_FLIP_LR);
}

@OnClick({R.id.tv_view_lr_flip_right})
void lrFlipRightClickEvent(View v) {

    // At 20, the upper end, nothing changes and no command is sent.
    if (lrFlipTrimParam == 20)
        return;
    lrFlipTrimParam++;
    Logger.e(TAG, " lrFlipTrimParam v_lr_flip_right " + lrFlipTrimParam);
    sbLrFlipTrim.setProgress(lrFlipTrimParam);
    if (lrFlipTrimParam == 0 || lrFlipTrimParam == 10 || lrFlipTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_FLIP_LR);
}

@OnClick({R.id.tv_view_lr_side_left})
void lrSideLeftClickEvent(View v) {

    // Side trim steps the same way as the flip trim, within 0..20, and is sent by TRIM_LR.
    if (lrSideTrimParam == 0)
        return;
    lrSideTrimParam--;
    Logger.e(TAG, " lrSideTrimParam v_lr_side_left" + lrSideTrimParam);
    sbLrSideTrim.setProgress(lrSideTrimParam);
    if (lrSideTrimParam == 0 || lrSideTrimParam == 10 || lrSideTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_LR);
}

@OnClick({R.id.tv_view_lr_side_right})
void lrSideRightClickEvent(View v) {

    if (lrSideTrimParam == 20)
        return;
    lrSideTrimParam++;
    Logger.e(TAG, " lrSideTrimParam v_lr_side_right " + lrSideTrimParam);
    sbLrSideTrim.setProgress(lrSideTrimParam);
    if (lrSideTrimParam == 0 || lrSideTrimParam == 10 || lrSideTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_LR);
}

/**
 * 微调值范围 0 ~ 20
 */
@OnClick({R.id.tv_view_fb_up})
void fbUpClickEvent(View v) {
    // Forward/back trim steps by one within 0..20 and is sent by TRIM_FB; only the right-hand bar
    // is updated here.
    if (fbTrimParam == 20)
        return;
    fbTrimParam++;
    Logger.e(TAG, " fbTrimParam v_fb_up" + fbTrimParam);
    sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
    if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_FB);
}

@OnClick({R.id.tv_view_fb_down})
void fbDownClickEvent(View v) {
    if (fbTrimParam == 0)
        return;
    fbTrimParam--;
    Logger.e(TAG, " fbTrimParam v_fb_down" + fbTrimParam);
    sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
    if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_FB);
}

@OnClick({R.id.tv_view_fb_up_left})
void fbUpLeftClickEvent(View v) {
    // Left-hand copy: it changes the same fbTrimParam but updates only sbFbTrimLeft.
    if (fbTrimParam == 20)
        return;
    fbTrimParam++;
    Logger.e(TAG, " fbTrimParam v_fb_up_left" + fbTrimParam);
    sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);
    if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_FB);
}

@OnClick({R.id.tv_view_fb_down_left})
void fbDownLeftClickEvent(View v) {
    if (fbTrimParam == 0)
        return;
    fbTrimParam--;
    Logger.e(TAG, " fbTrimParam v_fb_down_left" + fbTrimParam);
    sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);
    if (fbTrimParam == 0 || fbTrimParam == 10 || fbTrimParam == 20)
        okSound();
    else
        sound();

    mHandler.sendEmptyMessage(TRIM_FB);
}


@OnClick(R.id.iv_onekey_up)
void onekeyUpClickEvent(View v) {
    // The lock and the pressed icon last 2 s; the delayed runnable restores both, then ONE_FLY
    // sends the take-off command.
    if (upStopDownLock)
        return;
    upStopDownLock = true;
    ImageView ivOneKeyUp = findViewById(R.id.iv_onekey_up);
    ivOneKeyUp.setImageResource(R.mipmap.fly_up_h);
    mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            ImageView ivOneKeyUp = findViewById(R.id.iv_onekey_up);
            ivOneKeyUp.setImageResource(R.mipmap.fly_up);
            upStopDownLock = false;
        }
    }, 2000);
    mHandler.sendEmptyMessage(ONE_FLY);
}

@OnClick(R.id.iv_onekey_stop)
void onekeyStopClickEvent(View v) {

    // The stop button obeys the same shared 2 s lock as take-off and land, so an emergency stop is
    // ignored while that lock is held.
    if (upStopDownLock)
        return;
    upStopDownLock = true;
    ImageView ivOneKeyStop = findViewById(R.id.iv_onekey_stop);
    ivOneKeyStop.setImageResource(R.mipmap.one_key_stop_h);
    mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            ImageView ivOneKeyStop = findViewById(R.id.iv_onekey_stop);
            ivOneKeyStop.setImageResource(R.mipmap.one_key_stop);
            upStopDownLock = false;
        }
    }, 2000);
    mHandler.sendEmptyMessage(ONE_STOP);
}

@OnClick(R.id.iv_onekey_down)
void onekeyDownClickEvent(View v) {
    // Landing sends ONE_FLOW, which sends one CommandHub command and three UDP packets.
    if (upStopDownLock)
        return;
    upStopDownLock = true;
    ImageView ivOneKeyDown = findViewById(R.id.iv_onekey_down);
    ivOneKeyDown.setImageResource(R.mipmap.fly_down_h);
    mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            ImageView ivOneKeyDown = findViewById(R.id.iv_onekey_down);
            ivOneKeyDown.setImageResource(R.mipmap.fly_down);
            upStopDownLock = false;
        }
    }, 2000);
    mHandler.sendEmptyMessage(ONE_FLOW);
}

/**
 * 设置相关
 *
 * @param v
 */
@OnClick(R.id.iv_setting)
void settingClickEvent(View v) {
    if (isShowSetting) {
        isShowSetting = false;
        llSettings.setVisibility(View.GONE);
    } else {
        isShowSetting = true;
        llSettings.setVisibility(View.VISIBLE);
    }
}

/**
 * 关闭设置
 */
private void hideSettings() {
    isShowSetting = false;
    llSettings.setVisibility(View.GONE);
}

@OnClick(R.id.iv_rev_back)
void revBackClickEvent(View v) {
    // Both branches send the same DISPLAY_BACK command; only the local flag differs.
    if (isRevBack) {
        isRevBack = false;
        mHandler.sendEmptyMessage(DISPLAY_BACK);
    } else {
        mHandler.sendEmptyMessage(DISPLAY_BACK);
        isRevBack = true;
    }
    hideSettings();
}

@OnClick(R.id.iv_3d)
void d3kClickEvent(View v) {


    // Enters 3D mode: the VR box and the two half-size surfaces replace the main view, and
    // is3DMode makes later visibility updates keep this layout.
    LinearLayout llVrBox = findViewById(R.id.rl_vr);
    llVrBox.setVisibility(View.VISIBLE);

    findViewById(R.id.rl_main).setVisibility(View.GONE);

    mSurfaceView.setVisibility(View.GONE);
    mSurfaceViewVr1.setVisibility(View.VISIBLE);
    mSurfaceViewVr2.setVisibility(View.VISIBLE);

    is3DMode = true;
    hideSettings();
}

@OnClick(R.id.iv_no_head)
void noHeadClickEvent(View v) {

    // Toggles headless mode; NO_HEAD sends "1" when on and "2" when off.
    if (isNoHead) {
        isNoHead = false;
        ImageView iv = findViewById(R.id.iv_no_head);
        iv.setImageResource(R.mipmap.top_headless);

    } else {
        isNoHead = true;
        ImageView iv = findViewById(R.id.iv_no_head);
        iv.setImageResource(R.mipmap.top_headless_h);

    }

    mHandler.sendEmptyMessage(NO_HEAD);

    hideSettings();
}

@OnClick(R.id.iv_gyro_calibration)
void gyroCalibrationClickEvent(View v) {
    //陀螺仪校正
    mHandler.sendEmptyMessage(GYRO_CALIBRATION);

    lrFlipTrimParam = 10;
    lrSideTrimParam = 10;
    fbTrimParam = 10;

    sbLrFlipTrim.setProgress(lrFlipTrimParam);
    sbLrSideTrim.setProgress(lrSideTrimParam);
    sbFbTrim.setProgressSpecialPage(fbTrimParam, 20);
    sbFbTrimLeft.setProgressSpecialPage(fbTrimParam, 20);

    hideSettings();
}

@OnClick(R.id.ll_draw_orbit)
void flyOrbitClickEvent(View v) {
    // Opens the drawing layer; the slider is told whether height hold is on.
    RelativeLayout rlDrawLay = findViewById(R.id.rl_draw_orbit);
    rlDrawLay.setVisibility(View.VISIBLE);
    rlDrawLay.requestLayout();

    pcvPowerControl.setBackCenter(isLimitedHeight);


}

@OnClick(R.id.iv_exit_orbit)
void exitObritClickEvent(View v) {
    findViewById(R.id.rl_draw_orbit).setVisibility(View.GONE);

    // On leaving orbit mode, the power stick is put back at the current power unless height hold
    // keeps it off the bottom.
    if (!isLimitedHeight) {
        rbvPower.setIsBottom(true);

        rbvPower.setPowerPos(power);
    } else {
        rbvPower.setIsBottom(false);
    }

}

@OnClick(R.id.iv_draw_stop)
void stopObritClickEvent(View v) {
        // Sends the same stop as the one-key stop button, without the shared lock.
        mHandler.sendEmptyMessage(ONE_STOP);

}

@OnClick(R.id.iv_draw_speed)
void orbitSpeedClickEvent(View v) {
    // Cycles 2, 5, 10; paths drawn after the change fly at the new scale because drawFly reads it
    // for each segment.
    if (orbitSpeedScale == 2) {
        orbitSpeedScale = 5;
    } else if (orbitSpeedScale == 5) {
        orbitSpeedScale = 10;
    } else {
        orbitSpeedScale = 2;
    }
    tvDrawSpeed.setText(((int) orbitSpeedScale) + "");
}


private void initSound() {
    //初始化声音
    sp = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
    music = sp.load(this, R.raw.btn_turn, 1);
    musicOk = sp.load(this, R.raw.btn_middle, 1);
    musicPhone = sp.load(this, R.raw.camera_click, 1);
}

private void sound() {
    sp.play(music, 1, 1, 0, 0, 1);
}

private void okSound() {
    sp.play(musicOk, 1, 1, 0, 0, 1);
}

private void shootSound() {
    sp.play(musicPhone, 1, 1, 0, 0, 1);
}

private void flashScreen() {
    // Fades the white overlay from 0.2 to 0 alpha over 200 ms. A call while the overlay is still
    // visible starts nothing.
    final AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 0.0f);
    alphaAnimation.setDuration(200);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mScreenFlash.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mScreenFlash.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    });
    if (mScreenFlash.getVisibility() == View.GONE) {
        mScreenFlash.setVisibility(View.VISIBLE);
        mScreenFlash.startAnimation(alphaAnimation);
    }
}


private void initAVIStreamer(int frameRate, int videoWidth, int videoHeight, int duration) {
    Logger.d(TAG, "frameRate " + frameRate + " videoWidth " + videoWidth + " videoHeight " + videoHeight + " intervalTime " + duration);
    // Creates three folders one level at a time with mkdir, so each parent must already exist; a
    // failed mkdir throws IllegalAccessError. Files go into FILE_BASE/Wifi_Drone.
    String path = Environment.getExternalStorageDirectory().getPath() + "/WiFi Drone/";
    File temp = new File(path);
    if (!temp.exists()) {
        boolean mk = temp.mkdir();
        if (!mk)
            throw new IllegalAccessError("Fail to 11 create " + temp);
    }
    String fileBase = Constants.FILE_BASE;
    temp = new File(fileBase);
    if (!temp.exists()) {
        boolean mk = temp.mkdir();
        if (!mk)
            throw new IllegalAccessError("Fail to create " + temp);
    }
    String dirPath = fileBase + "/Wifi_Drone";
    temp = new File(dirPath);
    if (!temp.exists()) {
        boolean mk = temp.mkdir();
        if (!mk)
            throw new IllegalAccessError("Create " + dirPath + " failure.");

    }
    Logger.i(TAG, "initAVIStreamer dirPath = " + dirPath);
    // The streamer may be null after destorySocket, in which case nothing is configured.
    if (mAVIStreamer != null) {
        mAVIStreamer.configureAudio(8000, 16, 1);
        mAVIStreamer.configureVideo(frameRate, videoWidth, videoHeight);
        mAVIStreamer.setFilePath(dirPath);
        mAVIStreamer.setDuration(duration);
    }
}


/**
 * 无卡录像
 */
private void startNoCardRecording() {
    // Starts only when a streamer exists and is not already recording, and external storage is
    // mounted with more than 30 MB free.
    if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // 检查如果不足指定大小，不开始录像
            long freeMemory = StorageUtil.getSdCardFreeBytes();
            if (freeMemory <= MIN_STORAGE_SPACE) {
                Toast.makeText(mContext, "空间不足", Toast.LENGTH_LONG).show();
                return;
            }
            //如果不足读取的最大预估录制时长，则更改最大预估录制时长
            if (freeMemory < (DEFAULT_VIDEO_SIZE * noCardRecordMax)) {

                // The file cap shrinks to about 80% of free space divided by 60 MB. For 1 GB free
                // (1,073,741,824 bytes), the default 30 becomes 858,993,456 / 62,914,560 = 13.
                noCardRecordMax = (int) ((freeMemory / 5 * 4) / DEFAULT_VIDEO_SIZE);
            }

            // A TimeTask thread can be started only once, so a new one is made when none exists,
            // and start runs only while it is still NEW.
            if (mTimeTask == null) {
                mTimeTask = new TimeTask(mHandler);
            }
            if (mTimeTask.getState() == Thread.State.NEW) {
                mTimeTask.start();
            }

            mAVIStreamer.startRecording();
            // onVideo and onAudio read this flag to push data into the streamer.
            noCardRecording = true;
        } else {
            Toast.makeText(mContext, "没有找到sd", Toast.LENGTH_LONG).show();
        }
    } else {
        Logger.e(TAG, "正在录制。。。");
    }
}


private void stopNoCardRecording() {
    // The path list is cleared, so files from this session are no longer deleted by later
    // rotation.
    if (mAVIStreamer != null && mAVIStreamer.isRecording()) {
        mAVIStreamer.stopRecording();
        noCardRecording = false;
        if (noCardRecordPathList.size() > 0) {
            noCardRecordPathList.clear();
        }
    } else {
        Logger.i(TAG, "stopNoCardRecording Already stop recording=");
    }
    // The timer thread is stopped and dropped; the next recording builds a new one.
    if (mTimeTask != null) {
        mTimeTask.stopTask();
        mTimeTask = null;
    }


}

/**
 * Only sets where the next photo goes and raises noCardTaking; onVideo writes the next frame
 * there. Names follow "JPG_" plus the formatted current time plus ".jpg".
 */
private void startNoCardTaking() {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        long freeMemory = StorageUtil.getSdCardFreeBytes();
        if (freeMemory <= MIN_STORAGE_SPACE) {
            Toast.makeText(mContext, "控件不足", Toast.LENGTH_LONG).show();
            return;
        }
        String path = Constants.FILE_PICTURE;
        File temp = new File(path);
        if (!temp.exists()) {
            boolean mk = temp.mkdirs();
            if (!mk) {
                throw new IllegalAccessError("Create " + path + " failure.");
            }
        }
        this.savePhotoPath = path;
        savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";

        shootSound();
        flashScreen();
        noCardTaking = true;
    } else {
        Toast.makeText(mContext, "没有SD", Toast.LENGTH_LONG).show();
    }
}


/**
 * Asks the media scanner to index the saved file so it shows in the gallery.
 */
private void notifyAlbum(File dir, String fileName) {
    Logger.d(TAG, " file " + dir.getAbsolutePath() + " fileName " + fileName);
    File file = new File(dir, fileName);
    Logger.d(TAG, " file1 " + file.getAbsolutePath());
    Uri localUri = Uri.fromFile(file);
    Logger.d(TAG, " localUri " + localUri.toString());
    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri));
}

private void showRecordingUI() {

    // Makes sure a timer thread is running, then shows all three REC labels and sets the recording
    // icon in every layout.
    if (mTimeTask == null) {
        mTimeTask = new TimeTask(mHandler);
    }
    if (mTimeTask.getState() == Thread.State.NEW) {
        mTimeTask.start();
    }

    tvRecordTime.setVisibility(View.VISIBLE);
    tvRecordTimeVr1.setVisibility(View.VISIBLE);
    tvRecordTimeVr2.setVisibility(View.VISIBLE);
    ImageView ivRecord = findViewById(R.id.iv_record);
    ivRecord.setImageResource(R.mipmap.videoen);
    ImageView ivRecordVr1 = findViewById(R.id.iv_record_vr1);
    ivRecordVr1.setImageResource(R.mipmap.videoen);
    ImageView ivRecordVr2 = findViewById(R.id.iv_record_vr2);
    ivRecordVr2.setImageResource(R.mipmap.videoen);

}

private void hideRecordingUI() {

    // The labels are hidden and the count reset only when a timer exists. The icons always reset,
    // and show3DMode restores the surfaces 500 ms later.
    if (mTimeTask != null) {
        tvRecordTime.setVisibility(View.GONE);
        tvRecordTimeVr1.setVisibility(View.GONE);
        tvRecordTimeVr2.setVisibility(View.GONE);
        recordTimeCount = 0;
    }
    ImageView ivRecord = findViewById(R.id.iv_record);
    ivRecord.setImageResource(R.mipmap.videodis);
    ImageView ivRecordVr1 = findViewById(R.id.iv_record_vr1);
    ivRecordVr1.setImageResource(R.mipmap.videodis);
    ImageView ivRecordVr2 = findViewById(R.id.iv_record_vr2);
    ivRecordVr2.setImageResource(R.mipmap.videodis);
    show3DMode();
}

/**
 * socket的初始化
 */
private void initSocket() {

    // Runs only while isSocketConnecting is false. handlerConnect(false) clears it, which lets a
    // reconnect start the service again.
    Logger.e(TAG, "========initSocket===, SocketConnect : " + CommandHub.getInstance().isActive() + " isSocketConnecting : " + isSocketConnecting);

    if (!isSocketConnecting) {
        Logger.e(TAG, "=============Connect device wifi success, now SERVICE_CMD_INIT_SOCKET");
        // Starts CommunicationService with command 1 and records the current network's SSID for
        // later rejoining.
        sendCommandToService(1);
        saveNewSSID();
        isSocketConnecting = true;
        isNeedReconnection = false;
    }

}

private void saveNewSSID() {
    // The saved SSID is what connectDeviceWiFi later reads to find the network again.
    WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
    if (wifi != null && wifi.getConnectionInfo() != null)
        ShareUtil.saveWifiSSID(mContext, wifi.getConnectionInfo().getSSID());
}

/**
 * 发送命令到通信服务
 */
public void sendCommandToService(int command) {
    // Delivers the command as an extra on a startService intent; the service reads
    // "service_command".
    Intent service = new Intent(getApplicationContext(), CommunicationService.class);
    service.putExtra("service_command", command);
    getApplicationContext().startService(service);
}


@Override
public void onStart() {
    super.onStart();
    Logger.e(TAG, "onStart:" + "onStart");
}


private void registerBroadcast() {
    // The special-data action carries device replies; the other actions report connection, card
    // and language events.
    final IntentFilter intentFilter = new IntentFilter("com.jieli.stream.player_special_data");
    intentFilter.addAction("com.jieli.stream.player_device_connection_success");
    intentFilter.addAction("com.jieli.stream.player_device_language_changed");
    intentFilter.addAction("com.jieli.stream.player_init_ctp_socket_success");
    intentFilter.addAction("com.jieli.stream.player_device_connection_error");
    intentFilter.addAction("com.jieli.stream.player_sdcard_online");
    intentFilter.addAction("com.jieli.stream.player_sdcard_state");
    intentFilter.addAction("com.jieli.stream.player_generic_data");
    intentFilter.addAction("com.jieli.stream.player_modify_flash_setting");

    // Only senders holding the app's own signature permission (the app itself) reach it.
    registerReceiver(mReceiver, intentFilter, "com.lanlavia.zxufo.permission.DEVICE_STATE", null);
}

private final BroadcastReceiver mReceiver = new BroadcastReceiver() {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action string is matched exactly; unknown actions do nothing.
        switch (intent.getAction()) {
            case "com.jieli.stream.player_device_language_changed":
                Logger.e(TAG, "ACTION_DEVICE_LANG_CHANGED");
                break;
            case "com.jieli.stream.player_init_ctp_socket_success":

                Logger.e(TAG, "ACTION_INIT_CTP_SOCKET_SUCCESS");
                // A new control socket resets the photo conversion mode to 0 and asks again for
                // the same three statuses initPlaySocket asks for.
                BaseApplication.convertResolution = 0;
                LogFileUtil.debug(TAG, " Wifi 重新连接 ...ACTION_INIT_CTP_SOCKET_SUCCESS ");
                CommandHub.getInstance().requestStatus("1", "0056");
                CommandHub.getInstance().requestStatus("1", "0057");
                CommandHub.getInstance().requestStatus("1", "0052");

                syncDeviceStatus();

                break;
            case "com.jieli.stream.player_device_connection_error":
                LogFileUtil.debug(TAG, " Wifi 重新连接 ...ACTION_DEVICE_CONNECTION_ERROR ");
                Logger.e(TAG, "ACTION_DEVICE_CONNECTION_ERROR");

                // Tears everything down at once and rebuilds after 2 s; handlerConnect(false) also
                // schedules its own rebuild after 3 s.
                handlerConnect(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handlerConnect(true);
                    }
                }, 2000);
                break;
            case "com.jieli.stream.player_generic_data":
                Logger.e(TAG, "ACTION_GENERIC_DATA");
                break;

            case "com.jieli.stream.player_special_data":
                Logger.e(TAG, "ACTION_SPECIAL_DATA");
                // The first parameter is the result and getCmdNumber names the command. An empty
                // command number becomes -403, which only the default case matches.
                StateInfo info = (StateInfo) intent.getSerializableExtra("special_state");
                String param1 = info.getParam()[0];

                String cmdResult = info.getCmdNumber();
                Logger.e(TAG, "ACTION_SPECIAL_DATA  param1 " + param1 + " cmdResult " + cmdResult);
                if (TextUtils.isEmpty(cmdResult)) {
                    cmdResult = String.valueOf(-403);
                }
                switch (cmdResult) {
                    // Any 0001 result other than "-1" ends local recording and any pending local
                    // photo, since the device route takes over, then changeText checks the device
                    // state.
                    case "0001":
                        if (!"-1".equals(param1)) {
                            if (noCardRecording) {
                                noCardRecording = false;
                                stopNoCardRecording();
                            }
                            if (noCardTaking)
                                noCardTaking = false;

                            changeText(param1);
                        }
                        break;
                    // Photo done on the device side: the shutter sound and flash play here.
                    case "0013":
                        shootSound();
                        flashScreen();
                        isTaking = false;
                        break;
                    // "1" means device recording started; a local recording stops first so both
                    // don't run at once.
                    case "0014":
                        if ("1".equals(param1)) {
                            if (noCardRecording) {
                                noCardRecording = false;
                                stopNoCardRecording();
                            }

                            showRecordingUI();
                        }
                        break;
                    // On result "0", the stream status is asked for again and the recording UI is
                    // hidden.
                    case "0015":
                        if ("0".equals(param1)) {
                            mCommandHub.requestStatus("1", "0050");
                            hideRecordingUI();
                        }
                        break;

                    case Constants.CMD_ADJUST_RESOU:
                        // Sets how saved photos are converted. 1920x1080 always gives mode 3.
                        // 1280x720 gives 0 when isSupport720P is set and 2 otherwise. 640x480
                        // gives 0. Any other value leaves the mode unchanged.
                        if ("1920x1080".equals(param1)) {
                            BaseApplication.convertResolution = 3;
                            BaseApplication.isNeedConvertCommand = true;

                        }else if ("1280x720".equals(param1)) {
                            if (isSupport720P) {
                                updateDefinition(currentDefinition, 1);
                                BaseApplication.convertResolution = 0;
                                BaseApplication.isNeedConvertCommand = false;
                            } else {
                                BaseApplication.convertResolution = 2;
                                BaseApplication.isNeedConvertCommand = true;
                            }

                        } else if ("640x480".equals(param1)) {
                            updateDefinition(currentDefinition, 0);
                            BaseApplication.convertResolution = 0;
                            BaseApplication.isNeedConvertCommand = false;
                        }
                        Logger.e(TAG, "case Constants.CMD_ADJUST_RESOU" + " BaseApplication.convertResolution " + BaseApplication.convertResolution + " BaseApplication.isNeedConvertCommand " + BaseApplication.isNeedConvertCommand);
                        break;
                    case Constants.CMD_1080P:
                        BaseApplication.convertResolution = 3;
                        BaseApplication.isNeedConvertCommand = true;
                        break;

                    case Constants.CMD_TAKE_PHOTO2:
                        takePhotoClickEvent(null);
                        break;
                    case Constants.CMD_RECORD:
                        recordClickEvent(null);
                        break;

                    // Stream-open reply. Params are [result, level, state, width, height, light,
                    // frame interval, 720p support], and the code reads only as many as are
                    // present.
                    case "0050":
                        Logger.e(TAG, "CMD_RT_STREAM_OPEN success...................");
                        if ("0".equals(param1)) {
                            String param2;
                            if (info.getParam().length > 1) {
                                param2 = info.getParam()[1];
                                Logger.e(TAG, "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                            } else {
                                Logger.e(TAG, "param2 not exit");
                                // These early returns leave onReceive entirely, so they also skip
                                // the connection-success handling this case falls into.
                                return;
                            }
                            if (TextUtils.isEmpty(param2)) {
                                Logger.e(TAG, "param2 not exit");
                                return;
                            }
                            // Level codes map back to definitions "1"→0, "5"→1, "9"→2, the reverse
                            // of the mapping updateDefinition sends.
                            switch (param2) {
                                case "1":
                                    if (currentDefinition != 0)
                                        currentDefinition = 0;
                                    break;
                                case "9":
                                    if (currentDefinition != 2)
                                        currentDefinition = 2;
                                    break;
                                case "5":
                                    if (currentDefinition != 1)
                                        currentDefinition = 1;
                                    break;
                                default:
                                    Logger.e(TAG, "CMD_RT_STREAM_OPEN fail");
                                    break;
                            }
                            // The stream listener is attached only after a successful open reply,
                            // and the player's cache is cleared.
                            if (mAVPlayer != null) {
                                mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                try {
                                    mAVPlayer.clearCache();
                                } catch (AVPlayerException e) {
                                    e.printStackTrace();
                                    Logger.e(TAG, e.toString());
                                }
                            }

                            String param3;
                            if (info.getParam().length > 2) {
                                param3 = info.getParam()[2];
                            } else {
                                Logger.e(TAG, "param3 not exit");
                                return;
                            }
                            if (!TextUtils.isEmpty(param3)) {
                                Logger.e(TAG, "param3 isnot empty!" + param3);
                                // State "1" marks the stream as open and asks for status 0054; "0"
                                // marks it closed. Both clear isCmdSend so another open may be
                                // sent.
                                switch (param3) {
                                    case "0":
                                        isRTSOpening = false;
                                        isCmdSend = false;
                                        break;
                                    case "1":
                                        isRTSOpening = true;
                                        isCmdSend = false;
                                        isSelectRTSLevel = false;
                                        mCommandHub.requestStatus("1", "0054");
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                Logger.e(TAG, "param3 is empty!");
                                return;
                            }
                            if (info.getParam().length < 6) {

                            } else {
                                // Integer.parseInt throws on non-numeric width, height or light.
                                videoWidth = Integer.parseInt(info.getParam()[3]);
                                videoHeight = Integer.parseInt(info.getParam()[4]);
                                light = Integer.parseInt(info.getParam()[5]);
                                Logger.e(TAG, " isRTSOpening = " + isRTSOpening + " ,w=" + videoWidth + ", h=" + videoHeight + ", l=" + light);
                                if (isRTSOpening) {
                                    // Size already set on the main view. When it is visible and
                                    // unchanged, it is not hidden and reset, which avoids a
                                    // needless redraw.
                                    final int width = mSurfaceView.getContrastCompressWidth();
                                    final int height = mSurfaceView.getContrastCompressHeight();
                                    mSurfaceView.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                                    mSurfaceViewVr1.setJpegWidthAndHeightAndLevel(videoWidth / 2, videoHeight / 2, light);
                                    mSurfaceViewVr2.setJpegWidthAndHeightAndLevel(videoWidth / 2, videoHeight / 2, light);
                                    if (mSurfaceView.getVisibility() == View.GONE) {
                                        Logger.e(TAG, " mSurfaceView visible");
                                        mSurfaceView.setVisibility(View.VISIBLE);
                                    } else {
                                        if (!(width == videoWidth && height == videoHeight)) {
                                            Logger.e(TAG, " ====mSurfaceView==========");
                                            mSurfaceView.setVisibility(View.GONE);
                                            mSurfaceView.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                                            mSurfaceView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                                // Only 1280x720 gives size position 1; 640x480 and every other
                                // size give 0.
                                if (videoWidth == 640 && videoHeight == 480) {
                                    currentSizePosition = 0;
                                } else if (videoWidth == 1280 && videoHeight == 720) {
                                    currentSizePosition = 1;
                                } else {
                                    currentSizePosition = 0;
                                }
                                if (info.getParam().length >= 7) {
                                    String param7 = info.getParam()[6];
                                    // Frame rate is 1,000,000 divided by the interval; an interval
                                    // of 33,333 gives 30. An interval of 0 or less leaves the old
                                    // rate.
                                    int frameInterval = Integer.parseInt(param7);
                                    if (frameInterval > 0) {
                                        frameRate = 1000000 / frameInterval;
                                    }
                                }

                                if (info.getParam().length >= 8) {
                                    String param8 = info.getParam()[7];
                                    if (!TextUtils.isEmpty(param8)) {
                                        if (param8.equals("0")) {
                                            isSupport720P = false;
                                        } else {
                                            isSupport720P = true;
                                        }
                                    }
                                }
                            }
                            Logger.i(TAG, "currentDefinition : " + currentDefinition + ", " +
                                    "sRTSOpening=" + isRTSOpening + " currentSizePosition : " + currentSizePosition);
                            // Calls updateDefinition with the parsed level and size; it sends
                            // another open only when the stream is not open and no open command is
                            // pending.
                            updateDefinition(currentDefinition, currentSizePosition);
                        } else {
                            isCmdSend = false;
                        }
                        break;
                    // Stream-close reply. When isSelectRTSLevel is set, the stream is reopened at
                    // the chosen level and size; otherwise the listener is detached so frames stop
                    // being handled.
                    case "0051":
                        Logger.e(TAG, "CMD_RT_STREAM_CLOSE ");
                        if ("0".equals(param1)) {
                            isRTSOpening = false;
                            Logger.e(TAG, "ARGS_RT_STREAM_CLOSE_SUCCESS......... mStreamSelectLevel="
                                    + mStreamSelectLevel + " isSelectRTSLevel :" + isSelectRTSLevel + ", currentDefinition : " + currentDefinition);

                            if (isSelectRTSLevel) {
                                if (isBrowseMode) {
                                    Logger.e(TAG, "send CMD_RT_STREAM_OPEN cmd error!");
                                    return;
                                }
                                if (mSelectSizePosition >= 0) {//size
                                    if (mSelectSizePosition != currentSizePosition) {
                                        currentSizePosition = mSelectSizePosition;
                                    }
                                }
                                // Same level codes as updateDefinition: 0→"1", 1→"5", 2→"9";
                                // isCmdSend stops a second open while one is pending.
                                switch (mStreamSelectLevel) {
                                    case 0:
                                        if (!isCmdSend) {
                                            isCmdSend = true;
                                            mCommandHub.sendCommand("1", "0050", "1", "" + currentSizePosition);
                                        }
                                        break;
                                    case 1:
                                        if (!isCmdSend) {
                                            isCmdSend = true;
                                            mCommandHub.sendCommand("1", "0050", "5", "" + currentSizePosition);
                                        }
                                        break;
                                    case 2:
                                        if (!isCmdSend) {
                                            isCmdSend = true;
                                            mCommandHub.sendCommand("1", "0050", "9", "" + currentSizePosition);
                                        }
                                        break;
                                    default:
                                        Logger.e(TAG, "Set stream play level fail");
                                        break;
                                }
                            } else {
                                if (mAVPlayer != null)
                                    mAVPlayer.setOnRTStreamListener(null);
                            }
                        } else {
                            Logger.e(TAG, "CMD_RT_STREAM_CLOSE fail");
                        }
                        break;

                    default:
                        break;
                }
                // 继续执行连接成功的界面处理
            case "com.jieli.stream.player_device_connection_success":
                // Reached by the connection-success action and by every special-data reply that
                // does not return early. It shows the surfaces for the current mode.
                Logger.e(TAG, "ACTION_DEVICE_CONNECTION_SUCCESS " + is720pReview);
                LogFileUtil.debug(TAG, " Wifi 重新连接 ...ACTION_DEVICE_CONNECTION_SUCCESS ");

                //切换三屏和单屏操作
                if (!is3DMode) {
                    ivNoConnect.setVisibility(View.GONE);
                    mSurfaceView.setVisibility(View.VISIBLE);
                } else {
                    ivNoConnectVr1.setVisibility(View.GONE);
                    mSurfaceViewVr1.setVisibility(View.VISIBLE);

                    ivNoConnectVr2.setVisibility(View.GONE);
                    mSurfaceViewVr2.setVisibility(View.VISIBLE);
                }
                break;
            case "com.jieli.stream.player_sdcard_online":
                Logger.e(TAG, "ACTION_SDCARD_ONLINE");
                break;
            case "com.jieli.stream.player_sdcard_state":
                // Params are [mount state, remaining size]. Missing params stay "-403", and any
                // mount state other than "1" or "0" leaves the card state unchanged.
                StateInfo sdcardInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                String mountState = String.valueOf(-403);
                String remainSize = String.valueOf(-403);
                if (sdcardInfo != null) {
                    if (sdcardInfo.getParam().length >= 2) {
                        mountState = sdcardInfo.getParam()[0];
                        remainSize = sdcardInfo.getParam()[1];
                    } else if (sdcardInfo.getParam().length == 1) {
                        mountState = sdcardInfo.getParam()[0];
                    }
                }
                Logger.e(TAG, " mountState " + mountState);
                switch (mountState) {
                    case "1":
                        mApplication.setSdcardState(true);
                        isCardOnline = true;
                        break;
                    case "0":
                        mApplication.setSdcardState(false);
                        isCardOnline = false;
                        break;
                    default:
                        break;
                }

                break;

            case "com.jieli.stream.player_modify_flash_setting":
                Logger.e(TAG, "ACTION_MODIFY_FLASH_SETTING");
                break;
            default:
                break;
        }
    }
};

private void updateDefinition(int streamLevel, int sizePosition) {
    // Negative levels (such as the initial -1) send nothing, and negative size positions become 0.
    if (mContext == null || streamLevel < 0)
        return;
    if (sizePosition < 0) {
        sizePosition = 0;
    }
    if (streamLevel != mStreamSelectLevel) {
        mStreamSelectLevel = streamLevel;
    }
    Logger.d(TAG, "updateDefinition setSelection = " + streamLevel + " size mode position : " + sizePosition
            + " mStreamSelectLevel : " + mStreamSelectLevel);
    String level = "";
    switch (streamLevel) {
        case 0:
            level = "1";
            break;
        case 1:
            level = "5";
            break;
        case 2:
            level = "9";
            break;
        default:
            break;
    }
    String size = "0";
    switch (sizePosition) {
        case 0:
            size = "0";
            break;
        case 1:
            size = "1";
            break;
        default:
            break;
    }
    // isRTSOpening and isCmdSend both guard the send, so it only goes out while the stream is
    // closed and no open is waiting for its reply.
    if (!isRTSOpening && !isCmdSend) {
        isCmdSend = true;
        mCommandHub.sendCommand("1", "0050", level, size);
    }
}

private void changeText(String param1) {
    // Acts only on "0". It asks for camera status 0024 if the cache has none, then shows or hides
    // the recording UI from cached 0027, or asks for 0027 when that is missing.
    switch (param1) {
        case "0":
            String cameraType = mCommandManager.getDeviceStatus("0024");
            if (TextUtils.isEmpty(cameraType)) {
                cameraType = String.valueOf(-403);
            }
            switch (cameraType) {
                case "-403":
                    mCommandHub.requestStatus("1", "0024");
                    break;
                default:
                    break;
            }

            String recordIsOpen = mCommandManager.getDeviceStatus("0027");
            if (TextUtils.isEmpty(recordIsOpen)) {
                recordIsOpen = String.valueOf(-403);
            }
            switch (recordIsOpen) {
                case "0"://no record
                    hideRecordingUI();
                    break;
                case "1":
                    showRecordingUI();
                    break;
                case "-403":
                    mCommandHub.requestStatus("1", "0027");
                    break;
                default:
                    break;
            }
            break;
        default:
            break;
    }
}

private void syncDeviceStatus() {
    // Reads cached statuses and asks the device only for those the cache lacks (empty becomes
    // "-403"). It always asks for 0031 and 0050, so a stream-open reply follows.
    Logger.e(TAG, "syncDeviceStatus is start!");
    if (mCommandManager == null)
        mCommandManager = CommandManager.getInstance();
    if (mCommandHub == null)
        mCommandHub = CommandHub.getInstance();

    String isVideoOpen = mCommandManager.getDeviceStatus("0001");
    if (TextUtils.isEmpty(isVideoOpen)) {
        isVideoOpen = String.valueOf(-403);
    }

    switch (isVideoOpen) {
        case "0":
            changeText(isVideoOpen);
            break;
        case "-403":
            mCommandHub.requestStatus("1", "0001");
            break;
        default:
            break;
    }

    String cameraStatus = mCommandManager.getDeviceStatus("0012");
    if (TextUtils.isEmpty(cameraStatus))
        cameraStatus = String.valueOf(-403);
    switch (cameraStatus) {
        case "-403":
            mCommandHub.requestStatus("1", "0012");
            break;
        default:
            break;
    }

    String rtStatus = mCommandManager.getDeviceStatus("0054");
    if (TextUtils.isEmpty(rtStatus))
        rtStatus = String.valueOf(-403);
    mCommandHub.requestStatus("1", "0031");
    mCommandHub.requestStatus("1", "0050");
}


@Override
protected void onRestart() {
    // Coming back to the screen asks for 0028 and resyncs; a local recording that onStop ended is
    // started again from zero.
    super.onRestart();

    if (mCommandHub == null)
        mCommandHub = CommandHub.getInstance();
    if (mCommandManager == null)
        mCommandManager = CommandManager.getInstance();

    mCommandHub.requestStatus("1", "0028");
    syncDeviceStatus();

    if (noCardRecordingLeft) {
        noCardRecordingLeft = false;
        recordTimeCount = 0;
        initAVIStreamer(frameRate, videoWidth, videoHeight, DEFAULT_INTERVAL_TIME);
        startNoCardRecording();
        showRecordingUI();
    }
}

private void show3DMode() {
    // Visibility is set 500 ms later from is3DMode, and only if all three surfaces exist.
    mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            if (mSurfaceView != null && mSurfaceViewVr1 != null && mSurfaceViewVr2 != null) {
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
        }
    }, 500);
}

private void tryToStop() {
    Logger.w(TAG, "tryToStop: CMD_RT_STREAM_CLOSE= isRTSOpening : " + isRTSOpening);
    // An open stream is asked to close ("0051"); otherwise the stream status is requested so a
    // reply still arrives.
    if (isRTSOpening) {
        mCommandHub.sendCommand("1", "0051", "1");
    } else {
        mCommandHub.requestStatus("1", "0050");
    }
}

/**
 * 注册wifi广播接收器
 */
private void registerWifiBroadcast() {
    IntentFilter wifiIntentFilter = new IntentFilter();
    // Highest priority puts this receiver first among ordered receivers for these actions.
    wifiIntentFilter.setPriority(Integer.MAX_VALUE);
    wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    wifiIntentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    wifiIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    registerReceiver(mWifiReceiver, wifiIntentFilter);
}

/***************************wifi 广播处理*****************/

private BroadcastReceiver mWifiReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LogFileUtil.debug(TAG, "mWifiReceiver enter ");
        String action = intent.getAction();

        switch (action) {
            case WifiManager.NETWORK_STATE_CHANGED_ACTION:

                Logger.e(TAG, "  WifiManager.NETWORK_STATE_CHANGED_ACTION");
                LogFileUtil.debug(TAG, "  WifiManager.NETWORK_STATE_CHANGED_ACTION enter");
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                boolean isSocketConnect = CommandHub.getInstance().isActive();

                // Without network info, a scan is started and nothing else happens.
                if (info == null) {
                    Logger.e(TAG, "networkInfo is null");
                    WifiHelper.getInstance(getApplicationContext()).startScan();
                    return;
                }

                // Mobile-data network changes are ignored; only Wi-Fi changes act.
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    //Reject broadcast of mobile data
                    return;
                }
                boolean isWifiConnect = info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
                Logger.e(TAG, "  isWifiConnect " + isWifiConnect + " isSocketConnect " + isSocketConnect + " isNeedReconnection " + isNeedReconnection);

                // On connect, a rebuild happens only if the control socket is inactive and
                // isNeedReconnection is set; any other Wi-Fi state triggers a full teardown.
                if (isWifiConnect) {
                    if (!isSocketConnect && isNeedReconnection)
                        handlerConnect(true);

                } else {
                    handlerConnect(false);

                }

                break;
            case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:

                SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

                Logger.e(TAG, " WifiManager.SUPPLICANT_STATE_CHANGED_ACTION " + supplicantState);
                LogFileUtil.debug(TAG, " WifiManager.SUPPLICANT_STATE_CHANGED_ACTION");


                break;

            default:
                break;
        }
    }
};

/**
 * 处理断开重新连接
 *
 * @param isConnect
 */
private synchronized void handlerConnect(boolean isConnect) {
    // Rebuild order matters: the control socket service first, then UDP, the video socket, device
    // status and control values, and finally the heartbeat.
    if (isConnect) {

        Logger.e(TAG, " Wifi 重新连接 ... ");
        LogFileUtil.debug(TAG, " Wifi 重新连接 ... ");
        initSocket();

        initUdp();

        initPlaySocket();

        syncDeviceStatus();

        syncControlValue();

        initUdp();

        mHandler.sendEmptyMessageDelayed(HEART_BEAT, 500);

    } else {
        Logger.e(TAG, " Wifi 断开连接 ... ");
        LogFileUtil.debug(TAG, " Wifi 断开连接 ... ");
        // Teardown stops sockets, the heartbeat and UDP, tries to rejoin the saved network after
        // 100 ms, and rebuilds after 3 s whether or not that rejoin worked.
        destorySocket();

        mHandler.removeMessages(HEART_BEAT);

        Udp.getInstance().release();

        mHandler.postDelayed(connectDeviceWiFi, 100);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handlerConnect(true);
            }
        }, 3000);
        // Clearing these lets the rebuild's initSocket start the service again.
        isSocketConnecting = false;
        isNeedReconnection = false;
    }
}

private final Runnable connectDeviceWiFi = new Runnable() {
    @Override
    public void run() {
        //是否已连接本地
        boolean isSocketConnect = CommandHub.getInstance().isActive();

        Logger.e(TAG, "connectDeviceWiFi is start!" + " isSocketConnect : " + isSocketConnect);
        if (isSocketConnect && scanResult != null) {
            mHandler.removeCallbacks(connectDeviceWiFi);
            return;
        }

        String ssid = ShareUtil.getWifiSSID(mContext);

        if (!TextUtils.isEmpty(ssid)) {
            Logger.e(TAG, "connectDeviceWiFi is start!" + " Connect wifi ssid : " + ssid);
            newConnectDevice(ssid, "");
        } else {
            Logger.e(TAG, "Connect wifi ssid is empty!!");
        }
    }
};

/**
 * Set by connectDevice and cleared by limitTimeConnect when the socket is inactive.
 */
private static boolean isReadyToConnect;
private final Runnable limitTimeConnect = new Runnable() {
    @Override
    public void run() {

        boolean isSocketConnect = CommandHub.getInstance().isActive();
        if (!isSocketConnect) {
            isReadyToConnect = false;
        }
    }

};


/**
 * Counts missed scans in a row. At 100, newConnectDevice stops scheduling retries; connectDevice
 * resets it.
 */
private int connectDevWifiFailureCount = 0;
private static final int MSG_DELAY = 250;
private static final int MSG_UDP_INIT = 0x115;

public void newConnectDevice(String mSSID, String mPassword) {
    if (TextUtils.isEmpty(mSSID)) {
        Logger.e(TAG, "parameter is empty!");
        return;
    }
    // Candidates are the scan results WifiHelper returns for the "Wifi_Drone_" pattern.
    List<ScanResult> resultList = WifiHelper.getInstance(mContext).getSpecifiedSSIDList("Wifi_Drone_");

    // Spaces and quotes are removed from both sides before comparing. A saved "\"Wifi_Drone_A1\""
    // matches a scan result named Wifi_Drone_A1, and mSSID then takes the scan result's own
    // spelling.
    if (mSSID.contains(" ")) {
        mSSID = mSSID.replace(" ", "");
    }

    if (mSSID.contains("\"")) {
        mSSID = mSSID.replace("\"", "");
    }

    ScanResult matchedResult = null;

    if (resultList != null && resultList.size() > 0) {
        for (ScanResult result : resultList) {
            String ssid = result.SSID;
            if (!TextUtils.isEmpty(ssid)) {
                if (ssid.contains("\"")) {
                    ssid = ssid.replace("\"", "");
                }
                if (ssid.contains(" ")) {
                    ssid = ssid.replace(" ", "");
                }
                if (ssid.equals(mSSID)) {
                    matchedResult = result;
                    mSSID = result.SSID;
                    break;
                }
            }
        }
    }

    // No match: retry in 1 s, up to 99 times in a row, replacing any retry already queued.
    if (matchedResult == null) {
        Logger.e(TAG, " scanResult is null ");
        scanResult = matchedResult;
        connectDevWifiFailureCount++;
        if (connectDevWifiFailureCount < 100) {
            mHandler.removeCallbacks(connectDeviceWiFi);
            mHandler.postDelayed(connectDeviceWiFi, 1000);
        } else {
            mHandler.removeCallbacks(limitTimeConnect);
        }
        return;
    }
    scanResult = matchedResult;

    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);

    String connectedSSID = null;
    if (wifi != null && wifi.getConnectionInfo() != null) {
        connectedSSID = wifi.getConnectionInfo().getSSID();
    }

    // Already joined to the target network, so only the sockets are rebuilt and no new Wi-Fi
    // connect is made. The connected SSID comes in quotes, the scan result's without.
    if (!TextUtils.isEmpty(connectedSSID) && connectedSSID.replace("\"", "").equals(mSSID) && networkInfo.isConnected()) {
        Logger.e(TAG, " == initSocket == 004");

        Logger.e(TAG, " Wifi 重新连接3 ... ");

        initSocket();

        initPlaySocket();

        syncDeviceStatus();

        syncControlValue();

        return;
    }

    // Networks without "WPA" in their capabilities join with no cipher.
    if (!matchedResult.capabilities.contains("WPA")) {
        Logger.e(TAG, " == connectDevice == WPA");
        connectDevice(mSSID, "0");
        return;
    }
    Logger.e(TAG, " == connectDevice == ");
    connectDevice(mSSID, mPassword);
}


private void connectDevice(String mSSID, String mPassword) {
    Logger.e(TAG, " connectDevice ssid : " + mSSID);
    WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
    WifiHelper mWifiHelper = WifiHelper.getInstance(mContext);
    // Nothing happens while Wi-Fi is off; neither a retry nor a scan is scheduled from here.
    if (!mWifiManager.isWifiEnabled()) {
        return;
    }

    isReadyToConnect = true;

    if (TextUtils.isEmpty(mSSID)) {
        Logger.e(TAG, "connectDevice SSID is null");
        if (mWifiHelper != null) {
            mWifiHelper.startScan();
        }
        return;
    }
    // An empty password becomes "0", and "0" selects the no-cipher path below, the same as an open
    // network.
    if (TextUtils.isEmpty(mPassword)) {
        Logger.e(TAG, "PWD is null");
        mPassword = "0";
    }
    if (mWifiHelper != null) {
        if ("0".equals(mPassword)) {
            Logger.e(TAG, "=======connectDevice=====SSID=" + mSSID + ", password=" + WifiHelper.WifiCipherType.NONE);
            mWifiHelper.addNetWorkAndConnect(mSSID, "0", WifiHelper.WifiCipherType.NONE);
        } else {
            Logger.e(TAG, "=======connectDevice=====SSID=" + mSSID + ", cipher=" + WifiHelper.WifiCipherType.WPA);
            mWifiHelper.addNetWorkAndConnect(mSSID, mPassword, WifiHelper.WifiCipherType.WPA);
        }
        connectDevWifiFailureCount = 0;
    }
}


/**********绘制图像**********/
private static final int MSG_FLY_ORBIT_DRAW = 0x023;

/**
 * Last values actually sent. The SPACE filter compares against these; the stick listeners and
 * drawFly share them.
 */
private int oldFbMove;
private int oldPower;
private int oldLrMove;
private int oldLrFlip;

/**
 * 按绘制轨迹推动方向的线程
 */
private Runnable drawFly = new Runnable() {

    @Override
    public void run() {
        // The lock is the runnable itself, so pool threads fly paths one at a time; each run takes
        // the oldest path waiting.
        synchronized (this) {
            int viewHeight = dovOrbitView.getHeight();
            int viewWidth = dovOrbitView.getWidth();


            Logger.d(TAG, " drawFly height = " + viewHeight + " width= " + viewWidth);

            // The oldest path waiting is the one this run flies.
            final List<Point> drawlist = drawlists.poll();

            // A path of n points gives n-1 segments. A single point flies nothing and only the
            // recentring at the end runs.
            for (int i = 0; i < drawlist.size() - 1; i++) {

                int subX = drawlist.get(i + 1).x - drawlist.get(i).x;

                int subY = drawlist.get(i + 1).y - drawlist.get(i).y;

                // Example: subX 30 and subY 40 give distance 50, so at scale 2 the segment lasts
                // 100 ms.
                double distance = Math.sqrt(subX * subX + subY * subY);
                // Two coinciding points give no direction and no time: that segment moves nothing.
                if (distance == 0)
                    continue;

                //根据距离运算时间
                long time = new Double(orbitSpeedScale * distance).longValue();

                // Carries both end points and the duration so moveAnima can move the marker over
                // the same time the segment is flown.
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putInt("x", drawlist.get(i).x);
                data.putInt("x1", drawlist.get(i + 1).x);
                data.putInt("y", drawlist.get(i).y);
                data.putInt("y1", drawlist.get(i + 1).y);
                data.putLong("time", time);
                msg.setData(data);

                // isShowEffice is cleared by onCancle, so a cancelled drawing stops sending
                // segments at the next step, as does a newer drawn path waiting.
                if (!isShowEffice || !drawlists.isEmpty())
                    break;

                // The marker animation is posted before the sleep, so the marker and the drone
                // move together.
                msg.what = MSG_FLY_ORBIT_DRAW;

                mHandler.sendMessage(msg);

                try {
                    // Direction is normalised by distance. For 30 right and 40 down, lrMove is
                    // 128+76.8 = 204 and fbMove is 128-102.4 = 25. A straight right or upward
                    // segment gives 256, clamped to 255; straight left gives 0.
                    lrMove = (int) (128 + subX * 128 / distance);
                    if (lrMove > 255) {
                        lrMove = 255;
                    }
                    fbMove = (int) (128 - subY * 128 / distance);
                    if (fbMove > 255) {
                        fbMove = 255;
                    }


                    // Same change filter as the direction stick: a new FLAP goes out only when an
                    // axis moved at least SPACE or reached an end.
                    if (!(fbMove >= (oldFbMove + SPACE) || fbMove <= (oldFbMove - SPACE) || (fbMove == 255 && oldFbMove != 255) || (fbMove == 0 && oldFbMove != 0))) {
                        if (!(lrMove >= (oldLrMove + SPACE) || lrMove <= (oldLrMove - SPACE) || (lrMove == 255 && oldLrMove != 255) || (lrMove == 0 && oldLrMove != 0))) {

                        } else {
                            Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
                            mHandler.sendEmptyMessage(FLAP);
                            oldLrMove = lrMove;
                        }
                    } else {
                        Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
                        mHandler.sendEmptyMessage(FLAP);
                        oldFbMove = fbMove;
                    }

                    // The direction above goes out as the segment starts and is held while it lasts.
                    Thread.sleep(time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // The path is done (or stopped), so the stick goes back to centre and the drone stops.
            lrMove = 128;
            fbMove = 128;
            oldLrMove = lrMove;
            oldFbMove = fbMove;
            mHandler.sendEmptyMessage(FLAP);
        }
    }
};

public void moveAnima(int x, int y, int x1, int y1, long time) {
    // Listeners are removed from the previous animators so they stop moving the marker, then new X
    // and Y animators cover the segment's duration.
    if (valueAnimatorX != null)
        valueAnimatorX.removeAllUpdateListeners();
    if (valueAnimatorY != null)
        valueAnimatorY.removeAllUpdateListeners();

    valueAnimatorX = new ValueAnimator();
    valueAnimatorX.setFloatValues(x, x1);
    valueAnimatorX.setDuration(time);
    valueAnimatorX.start();
    valueAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            dovOrbitView.setPositionX((Float) animation.getAnimatedValue());
        }
    });

    valueAnimatorY = new ValueAnimator();
    valueAnimatorY.setFloatValues(y, y1);
    valueAnimatorY.setDuration(time);
    valueAnimatorY.start();
    valueAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            dovOrbitView.setPositionY((Float) animation.getAnimatedValue());
        }
    });

}

private void closeSpeek() {
    // Cancels any search and shuts the recognizer down; when speech was never started there is
    // nothing to do.
    if (recognizer != null) {
        recognizer.cancel();
        recognizer.shutdown();
    }
}

private void destorySocket() {

    // Stream size, flags and counter go back to their start values, so the next connection starts
    // at 640x480 and nothing is pending.
    videoWidth = 640;
    videoHeight = 480;
    light = 0;
    isCmdSend = false;
    noCardRecording = false;
    noCardTaking = false;
    isPhotoStyle = false;
    recordTimeCount = 0;

    if (mTimeTask != null) {
        mTimeTask.stopTask();
        mTimeTask = null;
    }
    if (mAVIStreamer != null) {
        mAVIStreamer.release();
        mAVIStreamer = null;
    }
    if (mAVPlayer != null) {
        try {
            mAVPlayer.destroy();
            mAVPlayer = null;
        } catch (AVPlayerException e) {
            e.printStackTrace();
        }
    }
    // If the device reports it is recording (0027 "1"), only the stop command 0015 is sent and
    // release is skipped; onDestroy then calls release itself.
    String recordIsOpen = CommandManager.getInstance().getDeviceStatus("0027");
    Logger.w(TAG, "recordState:" + recordIsOpen);
    if ("1".equals(recordIsOpen)) {
        mCommandHub.sendCommand("1", "0015", "1");
    } else {
        release();
    }
}

public void release() {

    Logger.w(TAG, "APP release..." + "isNeedReconnection=" + isNeedReconnection);
    // Sends 0034 and closes the client, clears cached device status, stops CommunicationService,
    // then drops every player and command reference.
    CommandHub.getInstance().sendCommand("1", "0034", "1");
    CommandHub.getInstance().closeClient();
    CommandManager.getInstance().clearDeviceStatus();
    try {
        getApplicationContext().stopService(new Intent(getApplication(), CommunicationService.class));
    } catch (Exception e) {
        Logger.w(TAG, "release Exception : " + e.getMessage());
    }
    mAVPlayer = null;
    mAVIStreamer = null;
    mCommandHub = null;
    mCommandManager = null;
}

/**
 * 获取控制微调等存储的值之后同步控制
 */
private void syncControlValue() {
    // 500 ms after the call, the saved speed, trims, height hold, headless mode and SWITCH go out
    // 100 ms apart, ending about 1.2 s after the call.
    Logger.d(TAG, " syncControlValue");
    mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
            mHandler.sendEmptyMessageDelayed(SPEED, 100);
            mHandler.sendEmptyMessageDelayed(TRIM_FB, 200);
            mHandler.sendEmptyMessageDelayed(TRIM_FLIP_LR, 300);
            mHandler.sendEmptyMessageDelayed(TRIM_LR, 400);

            mHandler.sendEmptyMessageDelayed(LIMITED_HIGH, 500);
            mHandler.sendEmptyMessageDelayed(NO_HEAD, 600);
            mHandler.sendEmptyMessageDelayed(SWITCH, 700);
        }
    }, 500);
}

private RenderView.OnRenderViewMoveListener poweMoveListener = new RenderView.OnRenderViewMoveListener() {
    @Override
    public void onValueChanged(int angle, int scale) {

        // X of the power stick becomes lrFlip and Y becomes power, both converted by CalcUtil from
        // angle and length.
        lrFlip = CalcUtil.getConvX(angle, scale);   //转向
        power = CalcUtil.getConvY(angle, scale);    //动力


        // Power is checked first; if it hasn't moved enough, lrFlip is. Either way POWER goes out,
        // and its success also sends TRUN with lrFlip 50 ms later.
        if (!(power >= (oldPower + SPACE) || power <= (oldPower - SPACE) || (power == 255 && oldPower != 255) || (power < SPACE && oldPower != 0))) {
            if (!(lrFlip >= (oldLrFlip + SPACE) || lrFlip <= (oldLrFlip - SPACE) || (lrFlip == 255 && oldLrFlip != 255) || (lrFlip == 0 && oldLrFlip != 0))) {

            } else {
                pcvPowerControl.setScale(power / 255f);
                Logger.e(TAG, " poweMoveListener angle " + angle + " length " + scale + " power " + power);
                mHandler.sendEmptyMessage(POWER);
                oldLrFlip = lrFlip;
            }
        } else {
            if (power < SPACE)
                power = 0;
            pcvPowerControl.setScale(power / 255f);
            Logger.e(TAG, " poweMoveListener angle " + angle + " length " + scale + " power " + power);
            mHandler.sendEmptyMessage(POWER);
            oldPower = power;
        }
    }
};

private RenderView.OnRenderViewMoveListener directionMoveLisener = new RenderView.OnRenderViewMoveListener() {
    @Override
    public void onValueChanged(int angle, int scale) {

        // X of the direction stick becomes lrMove and Y becomes fbMove; FLAP sends lrMove and
        // then, on success, fbMove.
        lrMove = CalcUtil.getConvX(angle, scale);   //平移
        fbMove = CalcUtil.getConvY(angle, scale);   //前后

        // Filter: with oldFbMove 128, an fbMove of 140 is dropped, 144 is sent, and 255 or 0 is
        // always sent if not already last.
        if (!(fbMove >= (oldFbMove + SPACE) || fbMove <= (oldFbMove - SPACE) || (fbMove == 255 && oldFbMove != 255) || (fbMove == 0 && oldFbMove != 0))) {
            if (!(lrMove >= (oldLrMove + SPACE) || lrMove <= (oldLrMove - SPACE) || (lrMove == 255 && oldLrMove != 255) || (lrMove == 0 && oldLrMove != 0))) {

            } else {
                Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
                mHandler.sendEmptyMessage(FLAP);
                oldLrMove = lrMove;
            }
        } else {
            Logger.e(TAG, " directionMoveLisener lrMove " + lrMove + " fbMove " + fbMove);
            mHandler.sendEmptyMessage(FLAP);
            oldFbMove = fbMove;
        }
    }
};

private int light = 0;

/**
 * -1 until a 0050 reply names a level; updateDefinition sends nothing for negative levels.
 */
private int currentDefinition = -1;

private boolean isRTSOpening = false;
private boolean isRTSVoiceOpen = false;
/**
 * Set when a stream-open command is sent and cleared by the reply, onStop or destorySocket; it
 * blocks duplicate open commands.
 */
private boolean isCmdSend = false;
/**
 * When true, a close reply reopens the stream at mStreamSelectLevel and mSelectSizePosition.
 */
private boolean isSelectRTSLevel = false;     //清晰度选择
private int currentSizePosition = 0;
private int videoWidth = 640;
private int videoHeight = 480;
private int frameRate = 30;

/**
 * Level used for reopening: 0, 1 or 2, mapped to codes "1", "5" and "9".
 */
private int mStreamSelectLevel = -1;
/**
 * Set by onPhoto after thumbnails are drawn. The next video frame is then dropped while the
 * surfaces are reset to stream size.
 */
private boolean isPhotoStyle = false;

private boolean noCardRecording = false;
private boolean noCardRecordingLeft = false;   // recording locally when the screen was left
/**
 * Which layout frame types 4 and 5 last set; starts true, matching the 640x480 default.
 */
private boolean isVGA = true;
/**
 * When true, onStop leaves the stream open and a close reply does not reopen it.
 */
private boolean isBrowseMode = false;
private boolean noCardTaking = false;
/**
 * -1 keeps the current size position when reopening after a close.
 */
private int mSelectSizePosition = -1;
private boolean isTaking = false;

private String savePhotoName;
private String savePhotoPath;
/**
 * Cap on kept local files. startNoCardRecording lowers it to fit free space.
 */
private int noCardRecordMax = 30;  //default
/**
 * Finished local files in order, oldest first, used by onCompletion to delete the oldest.
 */
private List<String> noCardRecordPathList = new ArrayList<>();

private TimeTask mTimeTask;

/**
 * Static, so the count is shared by every instance of this screen.
 */
private static int recordTimeCount;


private AVPlayer mAVPlayer;               //  socket播放器
private AVIStreamer mAVIStreamer;         //  视频流
private CommandHub mCommandHub;
private CommandManager mCommandManager;
/**
 * Last matching scan result, or null after a failed match; connectDeviceWiFi stops only when it is
 * set and the socket is active.
 */
private ScanResult scanResult;
private SoundPool sp;

private SensorManager mSensorMgr = null;
private Sensor mSensor = null;
private boolean isInitSpeek = false;

/**
 * True from initSocket until handlerConnect(false), and blocks starting the service twice.
 */
private boolean isSocketConnecting;
private boolean isNeedReconnection;

private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
    @Override
    public void onVideo(byte[] data, int frameType, int buffType) {

        // After a thumbnail, the surfaces are reset to the stream size on the handler, and this
        // frame is not drawn, recorded or saved.
        if (isPhotoStyle) {
            isPhotoStyle = false;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.setVisibility(View.GONE);
                    mSurfaceView.setJpegWidthAndHeightAndLevel(videoWidth, videoHeight, light);
                    mSurfaceView.setVisibility(View.VISIBLE);


                    mSurfaceViewVr1.setVisibility(View.GONE);
                    mSurfaceViewVr1.setJpegWidthAndHeightAndLevel(videoWidth / 2, videoHeight / 2, light);
                    mSurfaceViewVr1.setVisibility(View.VISIBLE);

                    mSurfaceViewVr2.setVisibility(View.GONE);
                    mSurfaceViewVr2.setJpegWidthAndHeightAndLevel(videoWidth / 2, videoHeight / 2, light);
                    mSurfaceViewVr2.setVisibility(View.VISIBLE);

                }
            });

            return;
        }

        // Video data goes to the streamer as type 2; onAudio adds audio as type 1.
        if (noCardRecording) {
            if (mAVIStreamer != null)
                mAVIStreamer.addData(2, data, data.length);
        }

        // The pending photo takes this one frame's bytes. When the saved file converts correctly,
        // mode 2 and mode 3 conversions run on it, then the gallery is told and the beauty copy is
        // made.
        if (noCardTaking) {
            noCardTaking = false;
            if (!TextUtils.isEmpty(savePhotoPath) && !TextUtils.isEmpty(savePhotoName)) {
                Logger.d(TAG, " noCardTaking" + savePhotoPath);
                Logger.e(TAG, "onVideo BaseApplication.convertResolution " + BaseApplication.convertResolution + " BaseApplication.isNeedConvertCommand " + BaseApplication.isNeedConvertCommand);
                if (BufChangeHex.byte2File(data, savePhotoPath, savePhotoName)) {
                    if (BaseApplication.isNeedConvertCommand) {
                        if (BaseApplication.convertResolution == 2) {
                            BitmapUtil.convert720HDPic(savePhotoPath + savePhotoName);
                        } else if (BaseApplication.convertResolution == 3) {
                            BitmapUtil.convertHDPic(savePhotoPath + savePhotoName);
                        }
                    }
                    notifyAlbum(new File(savePhotoPath), savePhotoName);
                    //美颜拍照
                    startBeauty(new File(savePhotoPath), savePhotoName);
                }
            }

        }

        // Frames still feed recording and photos while the stream is marked closed, but they are
        // not drawn.
        if (!isRTSOpening) {
            return;
        }
        // Front-stream frames (buffer type 1) of types 2, 4 and 5 are drawn; rear-stream frames
        // (buffer type 2) of types 6 and 7 are drawn; anything else is dropped.
        if (mAVPlayer.isFrontStreamPlaying() && buffType == 1) {
            switch (frameType) {
                case 2:
                    if (mSurfaceView != null)
                        mSurfaceView.drawBitmap(data, true);

                    if (mSurfaceViewVr1 != null)
                        mSurfaceViewVr1.drawBitmap(data, true);

                    if (mSurfaceViewVr2 != null)
                        mSurfaceViewVr2.drawBitmap(data, true);

                    break;

                case 4:
                    // Type 4 switches the layout to 640x480, with 320x240 side views, the first
                    // time after a type-5 layout; the frame is drawn right away without waiting
                    // for that.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isVGA) {
                                isVGA = true;
                                mSurfaceView.setVisibility(View.GONE);
                                mSurfaceView.setJpegWidthAndHeightAndLevel(640, 480, light);
                                mSurfaceView.setVisibility(View.VISIBLE);

                                mSurfaceViewVr1.setVisibility(View.GONE);
                                mSurfaceViewVr1.setJpegWidthAndHeightAndLevel(320, 240, light);
                                mSurfaceViewVr1.setVisibility(View.VISIBLE);

                                mSurfaceViewVr2.setVisibility(View.GONE);
                                mSurfaceViewVr2.setJpegWidthAndHeightAndLevel(320, 240, light);
                                mSurfaceViewVr2.setVisibility(View.VISIBLE);

                            }
                        }
                    });

                    if (mSurfaceView != null)
                        mSurfaceView.drawBitmap(data, true);

                    if (mSurfaceViewVr1 != null)
                        mSurfaceViewVr1.drawBitmap(data, true);

                    if (mSurfaceViewVr2 != null)
                        mSurfaceViewVr2.drawBitmap(data, true);

                    break;

                case 5:
                    // Type 5 switches to 1280x720, with 640x360 side views, once per change,
                    // tracked by isVGA.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isVGA) {
                                isVGA = false;
                                mSurfaceView.setVisibility(View.GONE);
                                mSurfaceView.setJpegWidthAndHeightAndLevel(1280, 720, light);
                                mSurfaceView.setVisibility(View.VISIBLE);

                                mSurfaceViewVr1.setVisibility(View.GONE);
                                mSurfaceViewVr1.setJpegWidthAndHeightAndLevel(640, 360, light);
                                mSurfaceViewVr1.setVisibility(View.VISIBLE);

                                mSurfaceViewVr2.setVisibility(View.GONE);
                                mSurfaceViewVr2.setJpegWidthAndHeightAndLevel(640, 360, light);
                                mSurfaceViewVr2.setVisibility(View.VISIBLE);

                            }
                        }
                    });

                    if (mSurfaceView != null)
                        mSurfaceView.drawBitmap(data, true);

                    if (mSurfaceViewVr1 != null)
                        mSurfaceViewVr1.drawBitmap(data, true);

                    if (mSurfaceViewVr2 != null)
                        mSurfaceViewVr2.drawBitmap(data, true);

                    break;

                default:
                    break;
            }
        } else {
            if (2 == buffType && mAVPlayer.isRearStreamPlaying()) {
                switch (frameType) {
                    case 6:
                        if (mSurfaceView != null)
                            mSurfaceView.drawBitmap(data, true);

                        if (mSurfaceViewVr1 != null)
                            mSurfaceViewVr1.drawBitmap(data, true);

                        if (mSurfaceViewVr2 != null)
                            mSurfaceViewVr2.drawBitmap(data, true);

                        break;
                    case 7:

                        if (mSurfaceView != null)
                            mSurfaceView.drawBitmap(data, true);

                        if (mSurfaceViewVr1 != null)
                            mSurfaceViewVr1.drawBitmap(data, true);

                        if (mSurfaceViewVr2 != null)
                            mSurfaceViewVr2.drawBitmap(data, true);

                        break;
                    default:
                        break;

                }
            }
        }
    }

    @Override
    public void onAudio(byte[] data) {
        Logger.d(TAG, " onAudio");
        // Audio is recorded while recording locally, and played on the surfaces only while
        // isRTSVoiceOpen is set.
        if (noCardRecording) {
            if (mAVIStreamer != null)
                mAVIStreamer.addData(1, data, data.length);
        }

        if (isRTSVoiceOpen) {
            if (mSurfaceView != null)
                mSurfaceView.writeAudioData(data);

            if (mSurfaceViewVr1 != null)
                mSurfaceViewVr1.writeAudioData(data);

            if (mSurfaceViewVr2 != null)
                mSurfaceViewVr2.writeAudioData(data);


        }
    }

    @Override
    public void onPhoto(byte[] data) {
        Logger.d(TAG, " onPhoto");

        // Marks that thumbnails replaced the stream image, so the next video frame resets the
        // surfaces first.
        if (!isPhotoStyle)
            isPhotoStyle = true;

        if (mSurfaceView != null)
            mSurfaceView.drawThumbnail(data);

        if (mSurfaceViewVr1 != null)
            mSurfaceViewVr1.drawThumbnail(data);

        if (mSurfaceViewVr2 != null)
            mSurfaceViewVr2.drawThumbnail(data);

    }
};

private OnRecordListener onRecordListener = new OnRecordListener() {
    @Override
    public void onStart(final String filePath) {
        Logger.w(TAG, "OnRecordListener onStart filePath:" + filePath);
    }

    @Override
    public void onCompletion(final String filePath, final boolean isSuccess, final boolean isContinue) {
        Logger.e(TAG, "OnRecordListener onCompletion filePath:" + filePath + " isSuccess " + isSuccess + " isContinue " + isContinue);
        // On failure, recording is stopped on the UI thread and the partial file is deleted if it
        // exists.
        if (!isSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tshow.showShort(mContext, "录制失败");
                    noCardRecording = false;
                    hideRecordingUI();
                    stopNoCardRecording();
                }
            });
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    if (file.delete()) {
                        Logger.w(TAG, "no card record failed!");
                    }
                }
            }
        } else {
            // Each finished file goes to DataHandlerService with the current photo conversion
            // mode.
            Intent intent = new Intent(getApplicationContext(), DataHandlerService.class);
            intent.putExtra("intent_id_task", filePath);
            intent.putExtra("intent_resolution", BaseApplication.convertResolution);
            getApplicationContext().startService(intent);
            // Rotation: the list grows to noCardRecordMax-1 entries, after which each new file
            // deletes the oldest. With the default 30, at most 29 files are kept.
            if (isContinue) {
                if (noCardRecordPathList != null) {
                    final int listSize = noCardRecordPathList.size();
                    if (listSize == 0) {
                        noCardRecordPathList.add(filePath);
                    } else if (listSize < (noCardRecordMax - 1)) {
                        noCardRecordPathList.add(filePath);
                    } else {
                        final String firstPath = noCardRecordPathList.get(0);
                        File file = new File(firstPath);
                        if (file.exists() && file.isFile()) {
                            if (file.delete())
                                Logger.e(TAG, "memory size is full,so delete the earliest video. " + "path :" + firstPath);
                        }
                        noCardRecordPathList.remove(0);
                        noCardRecordPathList.add(filePath);
                        Logger.e(TAG, "remove after noCardRecordPathList size : " + noCardRecordPathList.size());
                    }
                }
            }
        }
    }

    @Override
    public void onError(int errorId, final String message) {
        Logger.d(TAG, " OnRecordListener onError");
        // Only error -4 stops recording; other error ids are logged and ignored.
        if (errorId == -4) { // 空间不足
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Tshow.showShort(mContext, "录制失败 " + "空间问题 " + message);
                    noCardRecording = false;
                    hideRecordingUI();
                    stopNoCardRecording();
                }
            });
        }
    }
};


/**
 * These handler ids double as UDP type ids, since send is given the message value; TCP commands
 * use matching numbers as literal strings. Changing a value here changes what UDP sends.
 */
private static final int SPEED = 1;
private static final int FLIP360 = 2;
private static final int DISPLAY_BACK = 3;
private static final int POWER = 4;
private static final int FLAP = 5;
private static final int FRONT_BACK = 6;
private static final int TRUN = 7;
private static final int TRIM_FB = 8;
private static final int TRIM_FLIP_LR = 9;
private static final int TRIM_LR = 10;
private static final int ONE_FLY = 11;
private static final int ONE_FLOW = 12;
private static final int ONE_STOP = 13;
private static final int GYRO_CALIBRATION = 14;
private static final int LIMITED_HIGH = 15;
private static final int NO_HEAD = 16;
private static final int SWITCH = 17;

private static final int HEART_BEAT = 18;

private static final int CENTER = 1104;

/**
 * Handler-only ids: their cases send FLAP and FRONT_BACK three times each.
 */
private static final int FLAP3 = 1105;

private static final int FRONT_BACK3 = 1106;

@Override
protected void onStop() {
    super.onStop();

    Logger.w(TAG, "-----------onStop-------------:");

    // Trims are saved under keys 0, 1 and 2, the same keys initVariables reads.
    if (isAutoSaveParam) {
        ShareUtil.setTrimValue(mContext, 0, fbTrimParam);
        ShareUtil.setTrimValue(mContext, 1, lrFlipTrimParam);
        ShareUtil.setTrimValue(mContext, 2, lrSideTrimParam);
    }
    // The stream is closed or queried unless browsing; the close reply then handles listener
    // removal.
    if (mAVPlayer != null && !isBrowseMode) {
        tryToStop();
    }
    // A local recording is closed, its file handed on, and starts again on return (onRestart).
    if (noCardRecording) {
        noCardRecording = false;
        hideRecordingUI();
        stopNoCardRecording();
        noCardRecordingLeft = true;
    }
    if (noCardTaking)
        noCardTaking = false;

    // Clearing these lets the next open command go out after returning, without reopening on a
    // close reply.
    isCmdSend = false;
    isSelectRTSLevel = false;
}

@Override
protected void onDestroy() {
    Logger.w(TAG, "-----------onDestroy-------------:");

    // Unregister broadcast receiver.
    unregisterReceiver(mReceiver);
    unregisterReceiver(mWifiReceiver);
    mSensorMgr.unregisterListener(this);
    //APP release
    destorySocket();
    // While the device recorded, destorySocket only told it to stop; the screen still lets go.
    if (mCommandHub != null)
        release();

    // Drops pending heartbeats, reconnect attempts, retries and delayed UI runnables that would
    // act after teardown.
    mHandler.removeCallbacksAndMessages(null);

    Udp.getInstance().release();
    sp.release();

    super.onDestroy();
    closeSpeek();
}

/**
 * Created on the activity's thread, so every case runs on the UI thread; network sends report back
 * through OnCallBack.
 */
Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FLY_ORBIT_DRAW:

                // Segment coordinates and duration come from drawFly's bundle.
                int x = msg.getData().getInt("x");
                int x1 = msg.getData().getInt("x1");
                int y = msg.getData().getInt("y");
                int y1 = msg.getData().getInt("y1");
                long time = msg.getData().getLong("time");

                moveAnima(x, y, x1, y1, time);
                break;
            case MSG_TAKING_VIDEO:
                String recordState = CommandManager.getInstance().getDeviceStatus("0027");
                if (TextUtils.isEmpty(recordState)) {
                    recordState = String.valueOf(-403);
                }
                // "0" starts device recording with the counter reset, "1" stops it, and missing
                // status shows a failure toast.
                switch (recordState) {
                    case "0":   //没有录制发去录制开启命令
                        recordTimeCount = 0;
                        CommandHub.getInstance().sendCommand("1", "0014", "1");
                        break;
                    case "1":
                        CommandHub.getInstance().sendCommand("1", "0015", "1");
                        break;
                    case "-403":
                        Tshow.showShort(PlayActivity.this, "操作失败");
                        break;
                    default:

                        break;
                }
                break;
            case TIMER_UPDATE:
                long newTime = System.currentTimeMillis();
                // TimeTask ticks and this check both require 1000 ms, so a tick 990 ms after the
                // last counted one adds nothing.
                if(newTime - timestamp >= 1000){
                    recordTimeCount += 1;
                    String recordTime = TimeFormater.secondCount2Time(recordTimeCount);
                    if (tvRecordTime != null) {
                        tvRecordTime.setText("REC " + recordTime);
                        tvRecordTimeVr1.setText("REC " + recordTime);
                        tvRecordTimeVr2.setText("REC " + recordTime);

                    }
                    timestamp = newTime;
                }
                break;

            case HEART_BEAT:
                //心跳包
                Udp.getInstance().send(HEART_BEAT, "0", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "HEART_BEAT " + result);
                        mHandler.sendEmptyMessageDelayed(HEART_BEAT, 1000);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "HEART_BEAT " + e);
                        mHandler.sendEmptyMessageDelayed(HEART_BEAT, 1000);
                    }
                });
                break;

            case MSG_UDP_INIT:

                // Init failures retry every second until one succeeds.
                Udp.getInstance().init(new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                    }

                    @Override
                    public void onException(Exception e) {
                        mHandler.sendEmptyMessageDelayed(MSG_UDP_INIT, 1000);
                    }
                });
                break;

            case POWER:
                // On success, TRUN follows 50 ms later to send lrFlip; a failure re-inits UDP
                // instead.
                Udp.getInstance().send(POWER, power + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "POWER " + result);
                        mHandler.sendEmptyMessageDelayed(TRUN, 50);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "POWER " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });
                break;

            case SPEED:
                // Speed goes over CommandHub as command "1" in group "2" with the level 1..3.
                CommandHub.getInstance().sendCommand("2", "1", speed + "");
                break;

            case FLAP:
                // On success, FRONT_BACK follows 50 ms later with fbMove, so one message sends
                // both direction axes.
                Udp.getInstance().send(FLAP, lrMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FLAP " + result);
                        mHandler.sendEmptyMessageDelayed(FRONT_BACK, 50);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FLAP " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });
                break;

            case FLAP3:
                // lrMove is sent three times; only the third send chains FRONT_BACK, and only the
                // first ignores failure without re-initing UDP.
                Udp.getInstance().send(FLAP, lrMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FLAP " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FLAP " + e);
                    }
                });

                Udp.getInstance().send(FLAP, lrMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FLAP " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FLAP " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });

                Udp.getInstance().send(FLAP, lrMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FLAP " + result);
                        mHandler.sendEmptyMessageDelayed(FRONT_BACK, 50);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FLAP " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });
                break;

            case FRONT_BACK:
                Udp.getInstance().send(FRONT_BACK, fbMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FRONT_BACK " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FRONT_BACK " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });

                break;

            case FRONT_BACK3:
                // fbMove is sent three times, and any failure re-inits UDP.
                Udp.getInstance().send(FRONT_BACK, fbMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FRONT_BACK " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FRONT_BACK " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });

                Udp.getInstance().send(FRONT_BACK, fbMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FRONT_BACK " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FRONT_BACK " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });

                Udp.getInstance().send(FRONT_BACK, fbMove + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "FRONT_BACK " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "FRONT_BACK " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });

                break;

            case FLIP360:
                CommandHub.getInstance().sendCommand("2", "2", "0");

                break;

            case DISPLAY_BACK:
                CommandHub.getInstance().sendCommand("2", "3", "0");

                break;

            case TRUN:
                Udp.getInstance().send(TRUN, lrFlip + "", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "TRUN " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "TRUN " + e);
                        mHandler.sendEmptyMessage(MSG_UDP_INIT);
                    }
                });

                break;

            case TRIM_FB:
                CommandHub.getInstance().sendCommand("2", "8", fbTrimParam + "");

                break;

            case TRIM_FLIP_LR:
                CommandHub.getInstance().sendCommand("2", "9", lrFlipTrimParam + "");

                break;

            case TRIM_LR:
                CommandHub.getInstance().sendCommand("2", "10", lrSideTrimParam + "");

                break;

            case ONE_FLY:

                // Take-off goes only over CommandHub, unlike landing and stop.
                CommandHub.getInstance().sendCommand("2", "11", "0");

                break;

            case ONE_FLOW:
                // Landing goes once over CommandHub and three times over UDP; UDP failures are
                // only logged.
                CommandHub.getInstance().sendCommand("2", "12", "0");
                Udp.getInstance().send(ONE_FLOW, "0", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "ONE_FLOW " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "ONE_FLOW " + e);
                    }
                });
                Udp.getInstance().send(ONE_FLOW, "0", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "ONE_FLOW " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "ONE_FLOW " + e);
                    }
                });
                Udp.getInstance().send(ONE_FLOW, "0", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "ONE_FLOW " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "ONE_FLOW " + e);
                    }
                });
                break;

            case ONE_STOP:
                // Stop is sent once over CommandHub and three times over UDP, the same way landing
                // is.
                CommandHub.getInstance().sendCommand("2", "13", "0");
                Udp.getInstance().send(ONE_STOP, "0", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "ONE_STOP " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "ONE_STOP " + e);
                    }
                });

                Udp.getInstance().send(ONE_STOP, "0", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "ONE_STOP " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "ONE_STOP " + e);
                    }
                });

                Udp.getInstance().send(ONE_STOP, "0", new OnCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.d(TAG, "ONE_STOP " + result);
                    }

                    @Override
                    public void onException(Exception e) {
                        Logger.d(TAG, "ONE_STOP " + e);
                    }
                });

                break;

            case GYRO_CALIBRATION:
                CommandHub.getInstance().sendCommand("2", "14", "0");
                break;

            case LIMITED_HIGH:
                // Height hold is sent as "1" when on and "2" when off, the same pattern NO_HEAD
                // and SWITCH use.
                if (isLimitedHeight)
                    CommandHub.getInstance().sendCommand("2", "15", "1");
                else
                    CommandHub.getInstance().sendCommand("2", "15", "2");
                break;

            case NO_HEAD:
                CommandHub.getInstance().sendCommand("2", "16", isNoHead ? "1" : "2");
                break;

            case SWITCH:
                CommandHub.getInstance().sendCommand("2", "17", isShowRidder ? "1" : "2");
                break;

            default:
                break;
        }
    }
};

/**
 * Smallest change on any 0..255 axis that causes a new send; changes smaller than 16 are dropped
 * by the stick and slider filters.
 */
private int SPACE = 16;

private void startBeauty(File dir, String fileName) {

    // Smoothing 450 and whitening 0 are passed to the filter in BeautyTask.
    BeautyTask bt = new BeautyTask(dir.getAbsolutePath(), fileName, 450f, 0f);
    bt.execute(0);

}

private final class BeautyTask extends AsyncTask<Integer, Void, Bitmap> {
    private String filePath;
    private String fileName;
    private float smoothVal;
    private float whiteVal;
    private Bitmap srcBitmap;

    public BeautyTask(String filePath, String fileName, float smoothVal, float whiteVal) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.smoothVal = smoothVal;
        this.whiteVal = whiteVal;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Logger.e(TAG, "准备去转换 ... filePath= " + filePath + " fileName = " + fileName);
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {

        // The beauty filter runs on a mutable decoded copy of the saved photo. The result is saved
        // with a "_beauty.jpg" suffix.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inMutable lets the filters work on the decoded bitmap in place.
        options.inMutable = true;
        srcBitmap = BitmapFactory.decodeFile(filePath + "/" + fileName, options);
        Logger.e(TAG, "filePath= " + filePath + " fileName = " + fileName);

        PhotoProcessing.handleSmooth(srcBitmap, smoothVal);
        PhotoProcessing.handleWhiteSkin(srcBitmap, whiteVal);

        return srcBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        Logger.e(TAG, "转换完成 ... filePath= " + filePath + " fileName = " + fileName);

        if (!TextUtils.isEmpty(fileName)) {
            // "JPG_x.jpg" becomes "JPG_x_beauty.jpg", saved beside the original and then scanned
            // into the gallery.
            String name = fileName.substring(0, fileName.lastIndexOf("."));
            String newName = name + "_beauty.jpg";

            Logger.e(TAG, "保存 ... filePath= " + filePath + " newName = " + newName + " name " + name);

            BitmapUtil.saveBitmap(result, filePath + "/" + newName);
            notifyAlbum(new File(filePath), newName);
        }
    }
}

private void initDataConvertService() {
    // Started once in initData; onCompletion later sends this same service each finished
    // recording.
    startService(new Intent(this, DataHandlerService.class));
}

public void rlClick(View view) {
}


/**
 * Holds the handler weakly, so a running timer does not keep the handler alive after the screen is
 * gone.
 */
private static class TimeTask extends Thread {
    private WeakReference<Handler> handlerRef = null;
    private boolean isTimeRunning = false;
    private long timestamp = 0;

    TimeTask(Handler handler) {
        handlerRef = new WeakReference<>(handler);
    }

    /**
     * Clearing the flag and interrupting ends the loop at its next check; the thread cannot be
     * started again.
     */
    void stopTask() {
        isTimeRunning = false;
        interrupt();
    }

    @Override
    public void run() {
        super.run();
        isTimeRunning = true;
        long interval = 1000L;
        while (isTimeRunning && !isInterrupted()) {
            SystemClock.sleep(interval);
            long newTimestamp = System.currentTimeMillis();
            // Ticks go out only while the handler still exists and at least 1000 ms have passed
            // since the last one posted.
            if (null != handlerRef && null != handlerRef.get() && (newTimestamp - timestamp >= interval)) {
                handlerRef.get().obtainMessage(TIMER_UPDATE).sendToTarget();
                timestamp = newTimestamp;
            }
        }
    }
}
}
