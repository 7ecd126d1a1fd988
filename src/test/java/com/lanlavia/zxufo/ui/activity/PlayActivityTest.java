/*
 * Exercises the flight screen PlayActivity against Drone on 127.0.0.1. Stick and path touches must
 * come back as UDP packets, buttons as tab-separated command lines, and the live stream must reach
 * the views, photos and recordings. open builds the screen, runs the services it asks for and
 * waits for the link. The helpers then read three sources: Drone.v1.received() for command lines,
 * the packets list that drain fills from Udp's own socket, and bitmaps rendered from views.
 * Because matched marks how far expectPacket has consumed packets, expected packets must be
 * awaited in the order they are sent. stopAll tears down the screen, the service, Drone and the
 * folders the test created.
 */
package com.lanlavia.zxufo.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.Poll;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.Udp.PackageUtil;
import com.lanlavia.zxufo.Udp.Udp;
import com.lanlavia.zxufo.service.CommunicationService;
import com.lanlavia.zxufo.service.DataHandlerService;
import com.lanlavia.zxufo.ui.widget.MjpegView;
import com.lanlavia.zxufo.utils.CalcUtil;
import com.lanlavia.zxufo.utils.ShareUtil;
import com.lanlavia.zxufo.utils.TimeFormater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import drone.Drone;
import edu.cmu.pocketsphinx.SpeechRecognizer;

/** The flight screen against the drone stand-in: UDP sticks, command lines, video, photo, record. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi", shadows = PlayActivityTest.SleepingClock.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayActivityTest {
    /** The host's clock, but SystemClock.sleep off the main thread waits, as on a phone. */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class SleepingClock extends ShadowPausedSystemClock {
        /**
         * On the main thread this keeps the paused-clock behaviour and only advances simulated
         * time. On any other thread it blocks for real, so background threads that pace themselves
         * with SystemClock.sleep run at wall speed instead of returning at once.
         */
        @Implementation
        protected static void sleep(long ms) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(ms);
                return;
            }
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the sleeping thread's caller can still see the
                // interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Control ids as they appear in byte 8 of a PackageUtil frame; the tests compare p[8] against
     * them.
     */
    private static final int POWER = 4, FLAP = 5, FRONT_BACK = 6, TRUN = 7, ONE_STOP = 13, HEART_BEAT = 18;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<PlayActivity> screen;
    private ServiceController<CommunicationService> link;
    private PlayActivity activity;
    /**
     * Every datagram drained so far, in arrival order; it is never cleared within a test.
     */
    private final List<byte[]> packets = new ArrayList<>();
    /**
     * Index just past the last packet expectPacket matched; later expectations search only from
     * here.
     */
    private int matched;
    /**
     * Topmost folder on the way to Constants.FILE_BASE that did not exist before the test; stopAll
     * deletes it recursively.
     */
    private File made;

    @Before
    public void startDrone() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the app's folder is fixed when Constants loads; remove what of it the test makes
        made = new File(Constants.FILE_BASE);
        // Walks up until the parent exists. For example, if the storage root exists and FILE_BASE
        // lies two levels below it, made ends at the first missing level, so deleting it removes
        // nothing that was there before.
        while (!made.getParentFile().exists()) {
            made = made.getParentFile();
        }
        Drone.start("127.0.0.1");
    }

    @After
    public void stopAll() throws InterruptedException {
        // the host hands on broadcasts queued before the screen unregisters; let them land first
        CommandHub.getInstance().closeClient();
        // Gives queued broadcasts 200 ms of real time to be delivered before idle runs them.
        Thread.sleep(200);
        idle();
        // screen and link stay null if a test fails before open assigns them.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (link != null) {
            link.destroy();
        }
        Drone.stop();
        delete(made);
    }

    @Test
    public void sticksSliderAndOrbitSendControlPacketsAndHeartbeatGoesOut() throws Exception {
        open();
        expectPacket(HEART_BEAT, "0");

        View power = activity.findViewById(R.id.rbv_power);
        // Expected values come from CalcUtil for the same angle, so the test follows its
        // conversion rather than fixed numbers; power is awaited before turn.
        push(power, MotionEvent.ACTION_DOWN, 180);
        expectPacket(POWER, "" + CalcUtil.getConvY(180, 100));
        expectPacket(TRUN, "" + CalcUtil.getConvX(180, 100));
        // under 16 steps on both axes: nothing is sent
        push(power, MotionEvent.ACTION_MOVE, 175);
        Thread.sleep(300);
        idle();
        drain();
        // Only packets after matched are checked, so the earlier POWER and TRUN pair does not
        // count.
        for (int i = matched; i < packets.size(); i++) {
            assertTrue("sent " + packets.get(i)[8], packets.get(i)[8] != POWER && packets.get(i)[8] != TRUN);
        }
        // From 180 to 135 degrees is a large enough change for both values to be sent again.
        push(power, MotionEvent.ACTION_MOVE, 135);
        expectPacket(POWER, "" + CalcUtil.getConvY(135, 100));
        expectPacket(TRUN, "" + CalcUtil.getConvX(135, 100));

        push(activity.findViewById(R.id.rbv_direction), MotionEvent.ACTION_DOWN, 0);
        expectPacket(FLAP, "" + CalcUtil.getConvX(0, 100));
        expectPacket(FRONT_BACK, "" + CalcUtil.getConvY(0, 100));

        click(R.id.iv_fly_orbit);
        idleFor(100);
        View slider = activity.findViewById(R.id.pcv_control);
        // Touching the bottom centre of the slider gives power 0.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() / 2f, slider.getHeight());
        expectPacket(POWER, "0");

        // a path right, then down the screen: full right, then full back
        View path = activity.findViewById(R.id.dov_draw_view);
        touch(path, MotionEvent.ACTION_DOWN, 100, 100);
        touch(path, MotionEvent.ACTION_MOVE, 400, 100);
        touch(path, MotionEvent.ACTION_MOVE, 400, 400);
        touch(path, MotionEvent.ACTION_UP, 400, 400);
        // 255 and 0 are the stick ends and 128 the centre, so each segment sets one axis fully and
        // centres the other. Right is FLAP 255 with FRONT_BACK 128; down is FLAP 128 with
        // FRONT_BACK 0.
        expectPacket(FLAP, "255");
        expectPacket(FRONT_BACK, "128");
        expectPacket(FLAP, "128");
        expectPacket(FRONT_BACK, "0");
        idleFor(700);
        // The marker drawn at the path's end must match the centre pixel of R.mipmap.point,
        // sampled at the last touch point 400,400.
        Bitmap marker = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.point);
        int markerColour = marker.getPixel(marker.getWidth() / 2, marker.getHeight() / 2);
        assertEquals(markerColour, render(path).getPixel(400, 400));
        // the path is done: the stick is centred
        expectPacket(FLAP, "128");
        expectPacket(FRONT_BACK, "128");

        // The stop button sends a command line, then three ONE_STOP packets that are awaited in
        // order.
        clickSends(R.id.iv_draw_stop, "2", "13", "0");
        for (int i = 0; i < 3; i++) {
            expectPacket(ONE_STOP, "0");
        }

        // a path drawn while another is flown replaces it: the first direction goes out as its
        // segment starts, the segment under way ends, then only the new path (back, then
        // forward) is flown and the stick is centred
        click(R.id.iv_draw_speed);
        click(R.id.iv_draw_speed);
        // from marks where this part starts in packets, so sticks() looks only at packets sent
        // after it.
        int from = packets.size();
        List<String> sticks = new ArrayList<>();
        touch(path, MotionEvent.ACTION_DOWN, 100, 400);
        touch(path, MotionEvent.ACTION_MOVE, 400, 400);
        touch(path, MotionEvent.ACTION_MOVE, 400, 100);
        touch(path, MotionEvent.ACTION_UP, 400, 100);
        // 10 ms a pixel: the first segment lasts 3 s
        Poll.until(2500, Duration.ofMillis(10), () -> sticks(from, sticks).contains(FLAP + "=255"));
        // The second path goes 80 px down, then back up: FRONT_BACK 0, then 255.
        touch(path, MotionEvent.ACTION_DOWN, 250, 250);
        touch(path, MotionEvent.ACTION_MOVE, 250, 330);
        touch(path, MotionEvent.ACTION_MOVE, 250, 250);
        touch(path, MotionEvent.ACTION_UP, 250, 250);
        String back = FRONT_BACK + "=0", forward = FRONT_BACK + "=255", centre = FRONT_BACK + "=128";
        // Waits until forward has gone out and a centre follows it, meaning the second path has
        // finished.
        waitFor(() -> sticks(from, sticks).contains(forward) && sticks.lastIndexOf(centre) > sticks.indexOf(forward));
        // The first two values are the first segment's pair, FLAP 255 and FRONT_BACK 128. FLAP 255
        // is never sent again, so the rest of the first path was dropped.
        assertEquals(Arrays.asList(FLAP + "=255", centre), sticks.subList(0, 2));
        assertEquals(0, sticks.lastIndexOf(FLAP + "=255"));
        // back must come before forward, in the order the second path was drawn.
        assertTrue(sticks.indexOf(back) >= 0 && sticks.indexOf(back) < sticks.indexOf(forward));
    }

    @Test
    public void aFailedSendDoesNotStopTheSticks() throws Exception {
        open();
        expectPacket(HEART_BEAT, "0");
        // Read by reflection so the test can later tell whether Udp replaced the socket.
        DatagramSocket first = field(Udp.getInstance(), "socket");
        // one send fails (here a datagram past UDP's size limit, on a phone briefly no network)
        Udp.getInstance().send(new byte[70000], null);
        // Waits until the failed send has closed that socket.
        waitFor(first::isClosed);
        // the next stick move fails and starts UDP again; the one after goes out
        View power = activity.findViewById(R.id.rbv_power);
        push(power, MotionEvent.ACTION_DOWN, 180);
        // No packet is expected from this push; the wait is for Udp to hold a new, different
        // socket.
        waitFor(() -> {
            DatagramSocket socket = field(Udp.getInstance(), "socket");
            return socket != null && socket != first;
        });
        // 90 degrees is a new position, so a fresh POWER packet must arrive on the new socket.
        push(power, MotionEvent.ACTION_MOVE, 90);
        expectPacket(POWER, "" + CalcUtil.getConvY(90, 100));
    }

    @Test
    public void flightCommandsAndCardRecordingGoOutOnTheCommandChannel() throws Exception {
        open();
        ImageView speedIcon = activity.findViewById(R.id.iv_scale);
        // Icons expected after each press. The sent value is (i+1)%3+1, so the three presses send
        // 2, 3, 1.
        int[] icons = {R.mipmap.liu, R.mipmap.bai, R.mipmap.san};
        for (int i = 0; i < 3; i++) {
            clickSends(R.id.iv_scale, "2", "1", "" + ((i + 1) % 3 + 1));
            assertEquals(icons[i], shadowOf(speedIcon.getDrawable()).getCreatedFromResId());
        }

        clickSends(R.id.iv_360_flip, "2", "2", "0");
        // This second flip click sends nothing. After the return click and 1 s of looper time, a
        // flip goes out again, two in total.
        click(R.id.iv_360_flip);
        clickSends(R.id.iv_rev_back, "2", "3", "0");
        idleFor(1000);
        clickSends(R.id.iv_360_flip, "2", "2", "0");
        assertEquals(2, count("CMD\t2\t2\t0"));

        // trims: 0..20, presses past an end ignored; ends and centre sound apart
        for (int i = 0; i < 11; i++) {
            // The list starts with a 10 sent before any press. Ten of the eleven left presses send
            // 9 down to 0, the eleventh is ignored, and the right press then sends 1.
            click(R.id.v_lr_flip_left);
        }
        clickSends(R.id.v_lr_flip_right, "2", "9", "1");
        assertEquals(Arrays.asList("10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0", "1"), trims("9"));
        for (int i = 0; i < 11; i++) {
            click(R.id.v_lr_side_right);
        }
        clickSends(R.id.v_lr_side_left, "2", "10", "19");
        assertEquals(Arrays.asList("10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "19"), trims("10"));
        click(R.id.v_fb_up);
        clickSends(R.id.v_fb_down, "2", "8", "10");
        assertEquals(Arrays.asList("10", "11", "10"), trims("8"));
        // Middle sounds are the three reached ends or centre: 0, 20 and fb back to 10. Turn sounds
        // are 9+1 for the first trim, 9+1 for the second and 1 for fb, 21 in all; ignored presses
        // play nothing.
        SoundPool sounds = field(activity, "sp");
        assertEquals(3, shadowOf(sounds).getResourcePlaybacks(R.raw.btn_middle).size());
        assertEquals(21, shadowOf(sounds).getResourcePlaybacks(R.raw.btn_turn).size());

        click(R.id.iv_settings);
        // Calibration must also put all three trim bars back to 10.
        clickSends(R.id.iv_gyro_calibration, "2", "14", "0");
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.sb_lr_flip_trim)).getProgress());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.sb_lr_side_trim)).getProgress());
        assertEquals(10, ((SeekBar) activity.findViewById(R.id.sb_fb_trim)).getProgress());

        clickSends(R.id.iv_onekey_up, "2", "11", "0");
        // Down right after up sends nothing; after 2 s of looper time it does. Stop after down
        // behaves the same, so each is sent once.
        click(R.id.iv_onekey_down);
        idleFor(2000);
        clickSends(R.id.iv_onekey_down, "2", "12", "0");
        click(R.id.iv_onekey_stop);
        idleFor(2000);
        clickSends(R.id.iv_onekey_stop, "2", "13", "0");
        assertEquals(1, count("CMD\t2\t12\t0"));
        assertEquals(1, count("CMD\t2\t13\t0"));

        clickSends(R.id.iv_limited_high, "2", "15", "1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tl_bottom).getVisibility());
        clickSends(R.id.iv_no_head, "2", "16", "1");
        clickSends(R.id.iv_turn_ridder, "2", "17", "2");
        assertEquals(View.GONE, activity.findViewById(R.id.rl_ridder_layout).getVisibility());

        // the card is online: the device records; another installed app cannot say otherwise
        waitFor(() -> ((BaseApplication) app).isSdcardState());
        // A card-state broadcast of zeros sent from another package's context must leave
        // isSdcardState true.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        Intent gone = new Intent("com.jieli.stream.player_sdcard_state");
        gone.putExtra("sdcard_state", new StateInfo("0011", new String[]{"0", "0"}));
        app.createPackageContext(other.packageName, 0).sendBroadcast(gone);
        idle();
        assertTrue(((BaseApplication) app).isSdcardState());
        TextView rec = activity.findViewById(R.id.tv_record_time);
        // Each click sends one command line; the first shows the timer and the second hides it.
        click(R.id.iv_record);
        waitFor(() -> count("CMD\t1\t0014\t1") == 1 && rec.getVisibility() == View.VISIBLE);
        click(R.id.iv_record);
        waitFor(() -> count("CMD\t1\t0015\t1") == 1 && rec.getVisibility() == View.GONE);
    }

    @Test
    public void liveVideoShowsInOneAndTwoViewsPhotosAndRecordingsAreSavedOnThePhone() throws Exception {
        // Sets Drone.v1's answer for 0011 to the values the other test broadcast as a missing
        // card. Recording then happens on the phone, as an AVI file.
        Drone.v1.put("0011", "0", "0");
        open();
        View main = activity.findViewById(R.id.mv_surface);
        MjpegView left = activity.findViewById(R.id.mv_surface_vr1);
        MjpegView right = activity.findViewById(R.id.mv_surface_vr2);
        waitFor(() -> showsStandInFrame(main));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_no_connect).getVisibility());

        click(R.id.iv_3d);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_vr).getVisibility());
        waitFor(() -> showsStandInFrame((View) left.getParent()) && showsStandInFrame((View) right.getParent()));
        // Each VR view must compress frames to 320 by 240.
        assertEquals(320, left.getContrastCompressWidth());
        assertEquals(240, right.getContrastCompressHeight());
        click(R.id.iv_back_vr1);
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_vr).getVisibility());

        // the clock stands still while the photo is saved, so the second tap is within 1 s
        File pictures = new File(Constants.FILE_PICTURE);
        click(R.id.iv_take_phone);
        // Waits for the photo and its _beauty copy; sorted names put the plain one first.
        waitFor(Duration.ZERO, () -> names(pictures).size() == 2);
        List<String> photos = names(pictures);
        String photo = photos.get(0);
        assertTrue(photo, photo.matches("JPG_.*\\.jpg"));
        assertEquals(photo.replace(".jpg", "_beauty.jpg"), photos.get(1));
        Bitmap saved = BitmapFactory.decodeFile(new File(pictures, photo).getPath());
        assertEquals(640, saved.getWidth());
        Bitmap beauty = BitmapFactory.decodeFile(new File(pictures, photos.get(1)).getPath());
        // The beauty copy must be at least 11 red levels brighter at pixel 2,2 than the original.
        assertTrue("whitened", Color.red(beauty.getPixel(2, 2)) > Color.red(saved.getPixel(2, 2)) + 10);
        click(R.id.iv_take_phone);
        assertEquals("dengdeng...", ShadowToast.getTextOfLatestToast());

        new File(Constants.FILE_BASE).mkdirs(); // the home screen makes it for its log file
        TextView rec = activity.findViewById(R.id.tv_record_time);
        click(R.id.iv_record);
        assertEquals(View.VISIBLE, rec.getVisibility());
        // Waits until the timer shows one second, formatted by TimeFormater.
        waitFor(() -> ("REC " + TimeFormater.secondCount2Time(1)).equals(rec.getText().toString()));
        click(R.id.iv_record);
        assertEquals(View.GONE, rec.getVisibility());
        // Stopping a phone recording hands the AVI path to DataHandlerService in the
        // intent_id_task extra.
        Intent handed = shadowOf(app).getNextStartedService();
        assertEquals(DataHandlerService.class.getName(), handed.getComponent().getClassName());
        File avi = new File(handed.getStringExtra("intent_id_task"));
        assertEquals(new File(Constants.FILE_BASE, "Wifi_Drone"), avi.getParentFile());
        // A RIFF file starts with RIFF, a 4-byte size, then the form type, so bytes 0-3 and 8-11
        // are checked. Over 10000 bytes means frames were written.
        byte[] head = new byte[12];
        try (RandomAccessFile in = new RandomAccessFile(avi, "r")) {
            in.readFully(head);
            assertTrue(in.length() > 10000);
        }
        assertEquals("RIFF", new String(head, 0, 4, "US-ASCII"));
        assertEquals("AVI ", new String(head, 8, 4, "US-ASCII"));

        // leaving the screen closes the stream and a local recording's file; back, it records anew
        File videos = avi.getParentFile();
        // A new recording is started and allowed to grow. Pausing and stopping the screen must
        // send the 0051 line once, hide the timer and hand over the second file.
        click(R.id.iv_record);
        waitFor(() -> videos(videos).size() == 2 && videos(videos).get(1).length() > 10000);
        screen.pause().stop();
        waitFor(() -> count("CMD\t1\t0051\t1") == 1);
        assertEquals(View.GONE, rec.getVisibility());
        assertEquals(videos(videos).get(1).getPath(), shadowOf(app).getNextStartedService().getStringExtra("intent_id_task"));
        // Coming back must show the timer again and record into a third file.
        screen.restart().start().resume();
        assertEquals(View.VISIBLE, rec.getVisibility());
        waitFor(() -> videos(videos).size() == 3 && videos(videos).get(2).length() > 10000);
        click(R.id.iv_record);
        assertEquals(View.GONE, rec.getVisibility());
        assertEquals(videos(videos).get(2).getPath(), shadowOf(app).getNextStartedService().getStringExtra("intent_id_task"));
    }

    @Test
    public void leftHandModeSwapsSticksAndSpokenTakeOffRuns() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The left-hand checkbox is turned on in SettingActivity before open, so the flight screen
        // sees it as it starts.
        settings.findViewById(R.id.cb_left_hand).performClick();
        open();
        View power = activity.findViewById(R.id.rbv_power_left);
        View direction = activity.findViewById(R.id.rbv_direction_left);
        assertEquals(View.GONE, activity.findViewById(R.id.rbv_power).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rbv_direction).getVisibility());
        assertEquals(View.VISIBLE, power.getVisibility());
        // In this mode the power stick sits to the right of the direction stick.
        assertTrue(power.getLeft() > direction.getLeft());
        push(power, MotionEvent.ACTION_DOWN, 90);
        expectPacket(POWER, "255");

        click(R.id.iv_speek);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_sp_tips).getVisibility());
        // The recognizer may not exist yet, so the wait checks for it before feeding the phrase
        // through hear.
        waitFor(() -> {
            SpeechRecognizer recognizer = field(activity, "recognizer");
            return recognizer != null && recognizer.hear("起飞");
        });
        TextView tip = activity.findViewById(R.id.tv_sp_cmd0);
        // The phrase must send the same line as the one-key up button and turn its tip red; after
        // 2 s of looper time the tip is white again.
        waitFor(() -> count("CMD\t2\t11\t0") == 1 && tip.getCurrentTextColor() == Color.RED);
        idleFor(2000);
        assertEquals(Color.WHITE, tip.getCurrentTextColor());
    }

    @Test
    public void droppedLinkIsRebuiltAndTheVideoComesBack() throws Exception {
        // Sets the SSID the app reads; the assertion checks that ShareUtil returns it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Wifi_Drone_V1");
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(wifi);
        open();
        assertEquals(wifi.getSSID(), ShareUtil.getWifiSSID(app));

        MjpegView main = activity.findViewById(R.id.mv_surface);
        // Stopping Drone drops the link; the wait confirms CommandHub noticed before Drone starts
        // again.
        Drone.stop();
        waitFor(() -> !CommandHub.getInstance().isActive());
        Drone.start("127.0.0.1");
        // the screen tries again after 2 s and 3 s; the link service runs the commands it is sent
        String open = "CMD\t1\t0050\t1\t0";
        // opened counts earlier open lines, so a new one can be told apart.
        int opened = count(open);
        long from = SystemClock.uptimeMillis();
        // Each 50 ms step runs any CommunicationService intent the screen started, through the
        // same controller, as the system would. The wait ends after more than 3500 ms of clock
        // time, past both retries, with a new open line and frames flowing.
        waitFor(Duration.ofMillis(50), () -> {
            Intent again = shadowOf(app).getNextStartedService();
            if (again != null && CommunicationService.class.getName().equals(again.getComponent().getClassName())) {
                link.withIntent(again).startCommand(0, 2);
            }
            return SystemClock.uptimeMillis() - from > 3500 && count(open) > opened && Drone.v1.framesSent() > 0;
        });
        Bitmap shown = render(main);
        // The view must redraw with a different frame, showing the video came back.
        waitFor(() -> !render(main).sameAs(shown));
    }

    /** Opens the screen, runs the services it starts as the system would, waits for the live link. */
    private void open() {
        screen = Robolectric.buildActivity(PlayActivity.class).setup();
        activity = screen.get();
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains every queued service start. Only CommunicationService is built and started; the
        // others are recorded so DataHandlerService's start can be asserted.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
            if (CommunicationService.class.getName().equals(intent.getComponent().getClassName())) {
                link = Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
            }
        }
        assertTrue(started.toString(), started.contains(DataHandlerService.class.getName()));
        // The link counts as live once Drone has received each of these two lines exactly once and
        // has sent at least one frame.
        waitFor(() -> count("CMD\t2\t17\t1") == 1 && count("CMD\t1\t0050\t1\t0") == 1 && Drone.v1.framesSent() > 0);
    }

    private int count(String line) {
        return Collections.frequency(Drone.v1.received(), line);
    }

    /** Values sent so far for one trim command. */
    private static List<String> trims(String cmd) {
        List<String> values = new ArrayList<>();
        for (String line : Drone.v1.received()) {
            if (line.startsWith("CMD\t2\t" + cmd + "\t")) {
                values.add(line.substring(line.lastIndexOf('\t') + 1));
            }
        }
        return values;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // idle runs what performClick posted to the main looper before the caller checks results.
        idle();
    }

    private void clickSends(int id, String... fields) {
        String line = "CMD\t" + String.join("\t", fields);
        // Counting first means a line the button sent earlier cannot satisfy the wait; only an
        // increase does.
        int before = count(line);
        click(id);
        waitFor(() -> count(line) > before);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch and the
        // looper is idled.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** Drags a stick fully towards angle (degrees, 0 right, 90 up). */
    private static void push(View stick, int action, double angle) {
        // 10000 px from the centre lands far outside the stick. y is subtracted because screen y
        // grows downward; for example, 90 degrees gives x = width/2 and y = height/2 - 10000.
        double a = Math.toRadians(angle);
        touch(stick, action, (float) (stick.getWidth() / 2.0 + 10000 * Math.cos(a)),
                (float) (stick.getHeight() / 2.0 - 10000 * Math.sin(a)));
    }

    /** Waits for the next datagram, after those already matched, framed as PackageUtil frames it. */
    private void expectPacket(int id, String value) {
        // Packets must match byte for byte, and a match moves matched past it, so a packet sent
        // twice must be expected twice.
        byte[] want = PackageUtil.getPackage(id, value);
        waitFor(() -> {
            drain();
            for (int i = matched; i < packets.size(); i++) {
                if (Arrays.equals(want, packets.get(i))) {
                    matched = i + 1;
                    return true;
                }
            }
            return false;
        });
    }

    /** The stick values sent since packet from, as "id=value", put into sticks. */
    private List<String> sticks(int from, List<String> sticks) {
        drain();
        sticks.clear();
        for (byte[] p : packets.subList(from, packets.size())) {
            if (p[8] == FLAP || p[8] == FRONT_BACK) {
                // The value is the bytes from offset 9 up to two before the end, read as ASCII;
                // for example, a 14-byte packet gives 3 value bytes.
                sticks.add(p[8] + "=" + new String(p, 9, p.length - 11, StandardCharsets.US_ASCII));
            }
        }
        return sticks;
    }

    /** Takes what came back to Udp's own socket (it sends to device.host, here itself). */
    private void drain() {
        try {
            DatagramSocket socket = field(Udp.getInstance(), "socket");
            // A 1 ms timeout turns an empty socket into SocketTimeoutException, which ends the
            // loop.
            socket.setSoTimeout(1);
            while (true) {
                DatagramPacket p = new DatagramPacket(new byte[256], 256);
                socket.receive(p);
                // copyOf trims the buffer to the datagram's length, so Arrays.equals against a
                // framed packet works.
                packets.add(Arrays.copyOf(p.getData(), p.getLength()));
            }
        } catch (SocketTimeoutException e) {
            // all taken
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean showsStandInFrame(View view) {
        // A view not yet laid out has no size and cannot be rendered into a bitmap, so it counts
        // as showing no frame.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        int p = render(view).getPixel(2, 2);
        // Each channel must be within 11 of 70, 110 and 150.
        return Math.abs(Color.red(p) - 70) < 12 && Math.abs(Color.green(p) - 110) < 12 && Math.abs(Color.blue(p) - 150) < 12;
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static List<String> names(File dir) {
        String[] names = dir.list();
        // A missing folder gives an empty list; sorting by name orders photos and recordings.
        List<String> list = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        Collections.sort(list);
        return list;
    }

    /** The recordings in dir, oldest first. */
    private static List<File> videos(File dir) {
        List<File> list = new ArrayList<>();
        for (String name : names(dir)) {
            if (name.endsWith(".avi")) {
                list.add(new File(dir, name));
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) {
        try {
            // Looks only at fields declared on the object's own class, not its superclasses.
            // Failures become AssertionError, so callers need no checked exceptions.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void idle() {
        // idle runs only tasks already due; idleFor also advances the clock by ms and runs tasks
        // that become due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier condition) {
        // The default step moves the looper clock 10 ms per poll.
        waitFor(Duration.ofMillis(10), condition);
    }

    /** Polls for up to 15 s, moving the main looper's clock by step each time. */
    private static void waitFor(Duration step, BooleanSupplier condition) {
        Poll.until(15000, step, condition);
    }
}
