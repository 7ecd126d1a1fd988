package com.lanlavia.zxufo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.lanlavia.zxufo.Poll;
import com.lanlavia.zxufo.utils.CommandManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import drone.Drone;

@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {
    private static final String PREFIX = "com.jieli.stream.player_";
    /**
     * The receiver runs on the main looper, which only runs when the test thread idles it, so a
     * plain list is enough.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<CommunicationService> service;

    @Before
    public void setUp() throws Exception {
        Drone.start("127.0.0.1");
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"init_ctp_socket_success", "device_connection_error",
                "sdcard_state", "request_ui_description", "responding_video_desc_request"}) {
            filter.addAction(PREFIX + action);
        }
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The service is only created; each test starts it by sending commands.
        service = Robolectric.buildService(CommunicationService.class).create();
    }

    @After
    public void tearDown() {
        // The service goes first, then the shared client, then the drone, so nothing is left
        // connected to a stopped drone.
        service.destroy();
        CommandHub.getInstance().closeClient();
        Drone.stop();
    }

    @Test
    public void deviceLinkConnectsCachesStatusClosesAndReportsErrors() {
        command(1);
        Intent sdcard = await("sdcard_state");
        assertTrue(has("init_ctp_socket_success"));
        StateInfo info = (StateInfo) sdcard.getSerializableExtra("sdcard_state");
        // The card state arrives as status 0011 with two parameters, and CommandManager caches its
        // first one.
        assertEquals("0011", info.getCmdNumber());
        assertArrayEquals(new String[]{"1", "7350"}, info.getParam());
        assertEquals("1", CommandManager.getInstance().getDeviceStatus("0011"));
        assertTrue(CommandHub.getInstance().isActive());

        // Command 2 closes the link: the hub goes inactive and the cached status is cleared.
        command(2);
        assertFalse(CommandHub.getInstance().isActive());
        assertNull(CommandManager.getInstance().getDeviceStatus("0011"));

        Drone.stop();
        // With no drone listening, command 1 fails and the error broadcast carries -1.
        command(1);
        Intent error = await("device_connection_error");
        assertEquals(-1, error.getIntExtra("device_connection_error", 0));
        assertFalse(CommandHub.getInstance().isActive());
    }

    @Test
    public void droppedLinkIsReportedAsConnectionError() {
        command(1);
        await("init_ctp_socket_success");
        Drone.stop();
        Intent error = await("device_connection_error");
        // A link lost after connecting is reported as -2, unlike the -1 of a failed connect.
        assertEquals(-2, error.getIntExtra("device_connection_error", 0));
        assertFalse(CommandHub.getInstance().isActive());
    }

    @Test
    public void acceptedVersionFetchesVersionTextThenSyncsPhoneTime() {
        command(1);
        await("request_ui_description");
        // The 0012 request is the last step awaited, so the earlier lines of the handshake are in
        // the list once it shows up.
        waitFor(() -> Drone.v1.received().stream().anyMatch(l -> l.startsWith("REQ\t1\t0012")));
        List<String> got = Drone.v1.received();
        int ver = got.indexOf("VER\t12.0");
        int text = got.indexOf("GET\tvermatch.txt");
        int ui = got.indexOf("REQ\t1\t0037");
        int time = -1;
        // The last time-sync line is kept; its date is matched by pattern since it comes from the
        // phone's clock.
        for (int i = 0; i < got.size(); i++) {
            if (got.get(i).matches("CMD\t1\t0040\t\\d{4} \\d{2} \\d{2} \\d{2} \\d{2} \\d{2}")) {
                time = i;
            }
        }
        // The full list is the failure message, so a wrong order shows what the drone got.
        assertTrue(got.toString(), ver >= 0 && ver < text && text < ui && ui < time);
        assertTrue(ParseHelper.getInstance().getDeviceVersionMsg().contains("12.0"));
        // The device then announces its video info text, which is fetched.
        await("responding_video_desc_request");
        assertTrue(Drone.v1.received().contains("GET\tvideo_info.txt"));
    }

    private void command(int cmd) {
        // The startId is the command number, so each command gets its own id.
        service.withIntent(new Intent().putExtra("service_command", cmd)).startCommand(0, cmd);
        // Moving the looper clock 300 ms runs the service's delayed posts as well as those already
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private boolean has(String action) {
        for (Intent i : broadcasts) {
            if ((PREFIX + action).equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Intent await(String action) {
        waitFor(() -> has(action));
        for (Intent i : broadcasts) {
            if ((PREFIX + action).equals(i.getAction())) {
                return i;
            }
        }
        // Reached only if the broadcast vanished after waitFor saw it, since waitFor fails the
        // test on timeout.
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        Poll.until(5000, null, condition);
    }
}
