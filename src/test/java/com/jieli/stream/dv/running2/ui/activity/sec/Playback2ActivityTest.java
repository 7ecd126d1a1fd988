/*
 * Robolectric tests of the live video and flight-control screen against V2Drone, a fake device
 * started once for the class on Constants.DEVICE_HOST. The tests check the fake's recorded
 * commands and UDP puts. Before each test, connect starts CommunicationService, waits for the
 * client to connect, requests access, and waits until the app holds the fake's UUID and sees its
 * card. After each test the screen is torn down and the client released. Tests drive the screen
 * with clicks, synthetic touches and reflection on private fields and methods. They then wait on
 * conditions through await. click idles the main looper, so work the click handler posts runs
 * before the next check.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.ui.adapter.CoverAdapter;
import com.jieli.stream.dv.running2.ui.service.CommunicationService;
import com.jieli.stream.dv.running2.ui.widget.PopupMenu;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.jieli.stream.dv.running2.util.PreferencesHelper;
import com.jieli.stream.dv.running2.util.json.JSonManager;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.Poll;
import com.lanlavia.zxufo.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import drone.V2Drone;
import edu.cmu.pocketsphinx.SpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
public class Playback2ActivityTest {
    private BaseApplication app;
    private ActivityController<Playback2Activity> controller;
    private Playback2Activity activity;

    @BeforeClass
    public static void startDrone() throws Exception {
        // Started once for the whole class, so every test shares its state, such as its file list
        // and card flag.
        V2Drone.start(Constants.DEVICE_HOST);
    }

    @AfterClass
    public static void stopDrone() {
        V2Drone.stop();
    }

    @Before
    public void connect() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Reset to a present card before each test, since one test removes it.
        V2Drone.setSdcard(true);
        Intent intent = new Intent(app, CommunicationService.class).putExtra("service_command", 1);
        Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
        final DeviceClient client = ClientManager.getClient();
        await(client::isConnected);
        client.tryToAccessDevice("1.0", null);
        // The device sends both the id and the card flag after access, so the test waits for them
        // rather than checking once.
        await(() -> V2Drone.UUID.equals(app.getUUID()) && app.isSdcardExist());
    }

    @After
    public void close() {
        // A test that has already destroyed the screen sets controller to null, so the screen is
        // not torn down twice.
        if (controller != null) controller.pause().stop().destroy();
        ClientManager.release();
    }

    private void open() {
        controller = Robolectric.buildActivity(Playback2Activity.class).setup();
        activity = controller.get();
        // A non-null frame on mv_surface means at least one decoded video frame has reached the
        // view.
        await(() -> frame(R.id.mv_surface) != null);
    }

    @Test
    public void liveVideoShowsAndResolutionFromThePopupReopensTheStream() throws Exception {
        open();
        // Opening the screen must open the stream at 640x480, 30 fps, on port 2229.
        assertTrue(V2Drone.commands().contains("PUT OPEN_RT_STREAM format=0&w=640&h=480&fps=30&port=2229"));

        click(R.id.iv_review);
        PopupMenu popup = field(activity, "popupMenu");
        LinearLayout items = (LinearLayout) popup.getContentView();
        // The popup's second entry is 1280x720. Picking it must close the stream and reopen it at
        // that size.
        assertEquals("1280x720", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        await(() -> V2Drone.commands().contains("PUT CLOSE_RT_STREAM"));
        await(() -> V2Drone.commands().contains("PUT OPEN_RT_STREAM format=0&w=1280&h=720&fps=30&port=2229"));
        // Waits for a frame 1280 pixels wide to reach the view, which shows the reopened stream is
        // displayed.
        await(() -> frame(R.id.mv_surface) != null && frame(R.id.mv_surface).getWidth() == 1280);
    }

    @Test
    public void sticksSliderAndFlightButtonsSendTheirPuts() throws Exception {
        open();
        View power = activity.findViewById(R.id.rbv_power);
        // Dragging the power stick from its centre far above its top edge must give full throttle
        // 255, with rotation still centred at 128.
        drag(power, power.getWidth() / 2f, -1000);
        awaitUdp("PUT DEVICE_USER_THROTTLE throttle=255");
        awaitUdp("PUT DEVICE_USER_ROTATION rotation=128");
        View direction = activity.findViewById(R.id.rbv_direction);
        // Far to the right on the direction stick must give full sideways 255, with forward and
        // back centred at 128.
        drag(direction, 10000, direction.getHeight() / 2f);
        awaitUdp("PUT DEVICE_USER_SIDEWARD sideward=255");
        awaitUdp("PUT DEVICE_USER_FW_BW fw_bw=128");

        click(R.id.iv_draw_fly);
        View slider = activity.findViewById(R.id.pcv_control);
        await(() -> slider.getHeight() > 0);
        // Dragging the slider far below its bottom must give throttle 0.
        drag(slider, slider.getWidth() / 2f, 100000);
        awaitUdp("PUT DEVICE_USER_THROTTLE throttle=0");

        // Each row pairs a view id name with the PUT its click must send; the name is resolved in
        // R.id by reflection below.
        String[][] buttons = {
                {"iv_scale", "PUT DEVICE_USER_SPEED speed=2"},
                {"iv_360_flip", "PUT DEVICE_USER_360ROLL 360roll=0"},
                {"v_lr_flip_left", "PUT DEVICE_USER_ROTATION_FINE rotation_fine=9"},
                {"v_lr_side_right", "PUT DEVICE_USER_SIDEWARD_FINE sideward_fine=11"},
                {"v_fb_up", "PUT DEVICE_USER_FWBW_FINE fwbw_fine=11"},
                {"iv_onekey_up", "PUT DEVICE_USER_TAKEOFF takeoff=0"},
                {"iv_gyro_calibration", "PUT DEVICE_USER_CALIBRATION calibration=0"},
                {"iv_limited_high", "PUT DEVICE_USER_HIGHLIMIT highlimit=1"},
                {"ll_no_head", "PUT DEVICE_USER_HEADLESS headless=1"},
                {"iv_turn_ridder", "PUT DEVICE_USER_CONTROL_PANEL control_panel=2"},
        };
        for (String[] button : buttons) {
            click(R.id.class.getField(button[0]).getInt(null));
            // The lambda may capture button because the enhanced-for variable is effectively final
            // in each pass.
            await(() -> V2Drone.commands().contains(button[1]));
        }
        // Lets two seconds of posted and delayed main-thread work run before landing is pressed,
        // and again before stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(R.id.iv_onekey_down);
        awaitUdp("PUT DEVICE_USER_LANDING landing=0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(R.id.iv_onekey_stop);
        awaitUdp("PUT DEVICE_USER_STOP stop=0");
    }

    @Test
    public void photoAndRecordingOnTheDroneElseOnThePhone() throws Exception {
        open();
        // As the assertions show, iv_record sends PHOTO_CTRL, and iv_camera starts and stops
        // recording with VIDEO_CTRL status 1 and 0.
        click(R.id.iv_record);
        await(() -> V2Drone.commands().contains("PUT PHOTO_CTRL"));
        TextView rec = (TextView) activity.findViewById(R.id.tv_record_time);
        click(R.id.iv_camera);
        await(() -> V2Drone.commands().contains("PUT VIDEO_CTRL status=1") && rec.getVisibility() == View.VISIBLE);
        // The timer text starts with "REC 00:0" during the first ten seconds of recording.
        await(() -> rec.getText().toString().startsWith("REC 00:0"));
        click(R.id.iv_camera);
        await(() -> V2Drone.commands().contains("PUT VIDEO_CTRL status=0") && rec.getVisibility() == View.GONE);

        // With the card gone, the app must record and photograph onto the phone, into the fake's
        // id folder under FMedia/Download.
        V2Drone.setSdcard(false);
        await(() -> !app.isSdcardExist());
        File folder = new File(android.os.Environment.getExternalStorageDirectory(),
                app.getAppName() + "/" + V2Drone.UUID + "/FMedia/Download");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.iv_camera);
        await(() -> rec.getVisibility() == View.VISIBLE);
        // Real time for stream data from other threads, then three seconds of main-looper time,
        // before recording stops; the file must end up over 1000 bytes.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.iv_camera);
        await(() -> rec.getVisibility() == View.GONE);
        File[] videos = folder.listFiles((dir, name) -> name.endsWith(".avi"));
        // Exactly one .avi file, so the recording was neither skipped nor split.
        assertEquals(1, videos.length);
        assertTrue(videos[0].length() > 1000);

        click(R.id.iv_record);
        await(() -> folder.listFiles((dir, name) -> name.endsWith(".jpg")).length == 1);
    }

    @Test
    public void coversFollowTheDroneListAndDeleteAndLockGoToTheDrone() throws Exception {
        open();
        CoverAdapter adapter = field(activity, "mAdapter");
        // Waits until the cover of the last entry has been saved, so the adapter is complete
        // before it is counted.
        await(() -> adapter.getItemCount() > 0
                && new File(adapter.getItem(adapter.getItemCount() - 1).getSaveUrl()).exists());
        int count = adapter.getItemCount();
        // One cover for each video entry in the card's JSON list.
        assertEquals(videosOnCard(), count);

        // A new recording is first in the sorted list but last among the covers; deleting it
        // takes its own cover and leaves the device's file list as it was.
        TextView rec = (TextView) activity.findViewById(R.id.tv_record_time);
        click(R.id.iv_camera);
        await(() -> rec.getVisibility() == View.VISIBLE);
        click(R.id.iv_camera);
        await(() -> adapter.getItemCount() == count + 1 && new File(adapter.getItem(count).getSaveUrl()).exists());
        String recorded = adapter.getItem(count).getPath();
        String first = adapter.getItem(0).getPath();
        // Snapshot of the device list taken before the new recording is deleted.
        List<String> listed = paths(JSonManager.getInstance().getInfoList());
        // Mode 0 deletes, here at position count, the new recording's cover.
        operate(0, count);
        await(() -> adapter.getItemCount() == count);
        assertEquals(first, adapter.getItem(0).getPath());
        assertFalse(paths(adapter).contains(recorded));
        assertEquals(listed, paths(JSonManager.getInstance().getInfoList()));

        String locked = adapter.getItem(0).getPath();
        // Mode 1 locks the file: the PUT carries the URL-encoded path and status 1, and the card
        // list then shows lock 1 for that entry.
        operate(1, 0);
        await(() -> V2Drone.commands().contains("PUT FILE_LOCK path=" + enc(locked) + "&status=1"));
        // The pattern finds the entry's "path" followed by "lock":1; [^}]* keeps the match inside
        // that one JSON object.
        assertTrue(java.util.regex.Pattern.compile("\"path\":\"" + java.util.regex.Pattern.quote(locked)
                + "\"[^}]*\"lock\":1").matcher(cardList()).find());

        String deleted = adapter.getItem(0).getPath();
        // Deleting a card file sends FILES_DELETE with the path as path_0 and removes the file
        // from the card list.
        operate(0, 0);
        await(() -> adapter.getItemCount() == count - 1);
        assertTrue(V2Drone.commands().contains("PUT FILES_DELETE path_0=" + enc(deleted)));
        assertFalse(cardList().contains(deleted));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // After 400 ms of looper time, the waiting dialog must be gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("waiting_dialog"));
    }

    @Test
    public void intercomProjectionAndDebugStartAndStopThroughTheClient() throws Exception {
        // Set before opening, so the screen builds mDebugHelper.
        PreferencesHelper.putBooleanValue(app, "debug_settings", true);
        open();
        assertNotNull(field(activity, "mDebugHelper"));

        Handler handler = field(activity, "mHandler");
        // The same message sent twice turns talk on and then off, as the RT_TALK_CTL status values
        // show.
        handler.sendEmptyMessage(0x0A03);
        await(() -> V2Drone.commands().contains("PUT RT_TALK_CTL status=1"));
        // The explicit type argument is needed because an && operand gives no target type, so T
        // would otherwise be inferred as Object. talkBytes above 0 means voice data reached the
        // fake.
        await(() -> this.<Boolean>field(activity, "isRtVoiceOpen") && V2Drone.talkBytes() > 0);
        handler.sendEmptyMessage(0x0A03);
        await(() -> V2Drone.commands().contains("PUT RT_TALK_CTL status=0"));
        await(() -> !this.<Boolean>field(activity, "isRtVoiceOpen"));

        activity.requestCapturePermission();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the capture request with RESULT_OK; the screen must then start pushing at
        // 640x480, 30 fps.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        await(() -> V2Drone.commands().contains("PUT STREAMING_PUSH status=1&w=640&h=480&fps=30"));

        // Pausing must drop the debug helper and resuming must build it again.
        controller.pause();
        assertNull(field(activity, "mDebugHelper"));
        controller.resume();
        assertNotNull(field(activity, "mDebugHelper"));
    }

    @Test
    public void coversAskedForAgainAfterACoverErrorAreListedOnce() throws Exception {
        open();
        CoverAdapter adapter = field(activity, "mAdapter");
        await(() -> adapter.getItemCount() > 0
                && new File(adapter.getItem(adapter.getItemCount() - 1).getSaveUrl()).exists());
        int count = adapter.getItemCount();
        // a recording the card no longer holds: its cover never comes, so it stays asked for
        String path = "/DCIM/1/VID_0999.AVI";
        // Fakes a VIDEO_FINISH notice whose "desc" holds the file as JSON. The app must add an
        // entry for it and ask for its cover.
        droneSays("VIDEO_FINISH", 0, "status", "0", "desc", "{\"name\":\"VID_0999.AVI\",\"path\":\"" + path
                + "\",\"video\":1,\"time\":\"20991231235959\",\"duration\":5,\"camera\":\"0\",\"lock\":0}");
        String request = "PUT MULTI_COVER_FIGURE path_0=" + enc(path);
        await(() -> V2Drone.commands().contains(request) && adapter.getItemCount() == count + 1);

        // An error notice for MULTI_COVER_FIGURE must make the app ask again without adding the
        // entry twice.
        droneSays("MULTI_COVER_FIGURE", 1, "status", "0");
        // lastIndexOf above indexOf means the same request appears at least twice.
        await(() -> V2Drone.commands().lastIndexOf(request) > V2Drone.commands().indexOf(request));
        assertEquals(count + 1, adapter.getItemCount());
    }

    @Test
    public void drawnOrbitSendsEachDirectionAsItsSegmentStartsAndCentresTheStickAtTheEnd() {
        open();
        click(R.id.iv_draw_fly);
        View orbit = activity.findViewById(R.id.dov_draw_view);
        // The path below reaches from y, 350 above the bottom, to y + 300, 50 above it; a height
        // of 400 keeps both points inside.
        await(() -> orbit.getHeight() >= 400);
        click(R.id.ll_draw_speed);
        click(R.id.ll_draw_speed);
        int x = orbit.getWidth() / 2;
        int y = orbit.getHeight() - 350;
        // Position in the UDP log, so only puts sent from here on are checked.
        int from = V2Drone.udpPuts().size();
        // 10 ms a pixel: up for 3 s, then right; up goes out as its segment starts
        draw(orbit, new int[]{x, y + 300}, new int[]{x, y}, new int[]{x + 100, y});
        // Up must go out within 2.5 s of a 3 s segment, that is, as the segment starts rather than
        // at its end.
        Poll.until(2500, Duration.ofMillis(50), () -> puts(from).contains("PUT DEVICE_USER_FW_BW fw_bw=255"));

        // a path drawn meanwhile takes over from the first: left for 1 s, then down
        draw(orbit, new int[]{x + 100, y}, new int[]{x, y}, new int[]{x, y + 100});
        String down = "PUT DEVICE_USER_FW_BW fw_bw=0";
        await(() -> puts(from).contains(down));
        // After down, the stick must be centred at 128 once the path ends.
        await(() -> puts(from).lastIndexOf("PUT DEVICE_USER_FW_BW fw_bw=128") > puts(from).indexOf(down));
        List<String> puts = puts(from);
        int left = puts.indexOf("PUT DEVICE_USER_SIDEWARD sideward=0");
        assertTrue(left >= 0 && left < puts.indexOf(down));
        // The first path's right segment never runs because the second path replaced it.
        assertFalse(puts.contains("PUT DEVICE_USER_SIDEWARD sideward=255"));
    }

    @Test
    public void voiceControlAndTheSensorAreReleasedWhenTheScreenCloses() {
        open();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // The screen registers itself as a sensor listener while it is shown.
        assertTrue(shadowOf(sensors).hasListener(activity));
        click(R.id.ll_speek);
        await(() -> this.<SpeechRecognizer>field(activity, "recognizer") != null
                && this.<SpeechRecognizer>field(activity, "recognizer").hear("你好"));
        SpeechRecognizer recognizer = field(activity, "recognizer");
        shadowOf(Looper.getMainLooper()).idle();

        controller.pause().stop().destroy();
        controller = null;
        // After destroy the recognizer takes no phrase and the sensor listener is gone.
        assertFalse(recognizer.hear("你好"));
        assertFalse(shadowOf(sensors).hasListener(activity));
    }

    private void operate(int mode, int position) throws Exception {
        CoverAdapter adapter = field(activity, "mAdapter");
        // Calls the private showOperationFileDialog with the item at position, then presses the
        // dialog's positive button. The looper is idled after each step so the dialog appears and
        // its action runs. The tests use mode 0 to delete and 1 to lock.
        Method show = Playback2Activity.class.getDeclaredMethod("showOperationFileDialog", int.class,
                com.jieli.stream.dv.running2.bean.FileInfo.class);
        show.setAccessible(true);
        show.invoke(activity, mode, adapter.getItem(position));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("operation_dialog");
        dialog.getView().findViewById(R.id.btn_notify_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int videosOnCard() throws Exception {
        String list = cardList();
        // Splitting on the marker gives one more piece than there are markers: two video entries
        // give three pieces.
        return list.split("\"video\":1").length - 1;
    }

    private static String cardList() {
        // The fake serves its card list over HTTP on port 8080.
        try (Scanner in = new Scanner(new URL("http://" + Constants.DEVICE_HOST + ":8080/DCIM/1/file_list.json").openStream(), "UTF-8")) {
            // "\\A" matches only at the start of input, so next() returns the whole body as one
            // token.
            return in.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String enc(String s) {
        try {
            // Paths are compared in the URL-encoded form the PUTs carry, so "/DCIM/1/VID_0999.AVI"
            // becomes "%2FDCIM%2F1%2FVID_0999.AVI".
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> paths(CoverAdapter adapter) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) list.add(adapter.getItem(i).getPath());
        return list;
    }

    private static List<String> paths(List<FileInfo> files) {
        List<String> list = new ArrayList<>();
        for (FileInfo f : files) list.add(f.getPath());
        return list;
    }

    /** A notice from the drone to the phone, over its command channel. */
    private static void droneSays(String topic, int errorType, String... kv) throws Exception {
        // Reaches the fake's private instance and its notifyClients by reflection, passing kv as
        // the varargs array.
        Field instance = V2Drone.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Method notify = V2Drone.class.getDeclaredMethod("notifyClients", String.class, int.class, String[].class);
        notify.setAccessible(true);
        notify.invoke(instance.get(null), topic, errorType, kv);
    }

    private static List<String> puts(int from) {
        List<String> all = V2Drone.udpPuts();
        return all.subList(from, all.size());
    }

    /** Touches down on the first point, moves through the others and lifts on the last. */
    private static void draw(View view, int[]... points) {
        long now = SystemClock.uptimeMillis();
        // The loop runs one step past the last point, and that step repeats the last point as
        // ACTION_UP; three points give DOWN, MOVE, MOVE, UP.
        for (int i = 0; i <= points.length; i++) {
            int[] p = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i < points.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // All events carry one timestamp.
            MotionEvent event = MotionEvent.obtain(now, now, action, p[0], p[1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private android.graphics.Bitmap frame(int id) {
        // Reads the view's private "frame" field.
        return field(activity.findViewById(id), "frame");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drag(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        // A down at the view's centre and one move to (x, y), with no up, so the stick stays held.
        // Points outside the view, such as y = -1000, are still dispatched to it.
        for (float[] p : new float[][]{{MotionEvent.ACTION_DOWN, cx, cy}, {MotionEvent.ACTION_MOVE, x, y}}) {
            MotionEvent event = MotionEvent.obtain(now, now, (int) p[0], p[1], p[2], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private static void awaitUdp(String put) {
        await(() -> V2Drone.udpPuts().contains(put));
    }

    @SuppressWarnings("unchecked")
    private <T> T field(Object target, String name) {
        try {
            // Walks up the class chain so fields declared in a superclass are found; the first
            // class declaring the name wins.
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(target);
                } catch (NoSuchFieldException ignored) {
                    // look in the superclass
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    private static void await(BooleanSupplier condition) {
        // Every wait in these tests goes through Poll.until with 8000 and a 50 ms interval.
        Poll.until(8000, Duration.ofMillis(50), condition);
    }
}
