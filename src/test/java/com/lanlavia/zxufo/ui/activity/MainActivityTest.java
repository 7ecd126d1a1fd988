/*
 * Drives the home screen under Robolectric for the two device generations and for its update
 * check. Each test joins the drone Wi-Fi through StartApp.joinDroneWifi and builds MainActivity to
 * resumed. It then reads what the screen asked of the shadowed system: permission requests,
 * started and stopped services, started activities and sent broadcasts. The update tests serve a
 * version JSON and files from a temporary folder through UpdateServer, then read the copies
 * downloaded under the app's external files dir. ClientManager and Drone are static, so tearDown
 * resets both after each test.
 */
package com.lanlavia.zxufo.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.stream.dv.running2.ui.activity.sec.Playback2Activity;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.Poll;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.StartApp;
import com.lanlavia.zxufo.service.DataHandlerService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import drone.Drone;
import update.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Holds the served update tree; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs after every test, including those that never started Drone or connected a client.
        ClientManager.release();
        Drone.stop();
    }

    @Test
    public void v1NetworkAsksPermissionsStartsConverterAndOpensScreens() throws Exception {
        // This SSID leads to the path asserted below: a permission request that includes
        // RECORD_AUDIO and a started DataHandlerService.
        StartApp.joinDroneWifi("Wifi_Drone_123456", Constants.DEVICE_HOST);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE_PERMISSON, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DataHandlerService.class.getName(), service.getComponent().getClassName());

        // The two arrays are parallel, so button i must open screen i; reordering one without the
        // other breaks the loop.
        int[] buttons = {R.id.iv_help, R.id.iv_setting, R.id.iv_play};
        Class<?>[] screens = {HelpActivity.class, SettingActivity.class, PlayActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // The click may post its startActivity to the main looper, so the looper is idled
            // first; each getNextStartedActivity consumes one intent, one per click.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), screen.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void v2NetworkConnectsToGatewayOpensV2ScreenAndReleasesOnClose() throws Exception {
        // Drone must be listening on DEVICE_HOST before CommunicationService runs below, since
        // both the connection and the APP_ACCESS line go to it.
        Drone.start(Constants.DEVICE_HOST);
        StartApp.joinDroneWifi("Drone_V2_123456", Constants.DEVICE_HOST);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Application app = activity.getApplication();
        ShadowApplication system = shadowOf(app);

        // The activity only queues this intent; the test checks command 1 and the target IP, then
        // runs the service itself.
        Intent link = system.getNextStartedService();
        assertEquals(com.jieli.stream.dv.running2.ui.service.CommunicationService.class.getName(), link.getComponent().getClassName());
        assertEquals(1, link.getIntExtra("service_command", 0));
        assertEquals(Constants.DEVICE_HOST, link.getStringExtra("connect_ip"));
        // Robolectric does not run started services, so the service is built from the same intent
        // and given one start command; the client ClientManager holds is then expected to connect.
        Robolectric.buildService(com.jieli.stream.dv.running2.ui.service.CommunicationService.class, link).create().startCommand(0, 1);
        DeviceClient client = ClientManager.getClient();
        // Waits up to 5000 ms for both the connection and the access line recorded by V2Drone; the
        // assertion after it repeats the check.
        Poll.until(5000, null, () -> client.isConnected() && drone.V2Drone.commands().contains("PUT APP_ACCESS ver=1.0"));
        assertTrue(drone.V2Drone.commands().contains("PUT APP_ACCESS ver=1.0"));

        activity.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Playback2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Closing the screen must stop the same service component, disconnect the client and leave
        // ClientManager handing out a different client.
        controller.pause().stop().destroy();
        Intent stopped = system.getNextStoppedService();
        assertEquals(link.getComponent(), stopped.getComponent());
        assertFalse(client.isConnected());
        assertTrue(ClientManager.getClient() != client);
    }

    @Test
    public void updateCheckWithoutNetworkEndsQuietlyAndClearsItself() throws Exception {
        // With no active network info, the check must end without an upgrade broadcast;
        // runUpdateCheck also asserts that the thread field was cleared.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        assertNull(runUpdateCheck());
    }

    @Test
    public void updateCheckDownloadsANewerUpdateSetAndAnnouncesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Unlike the no-network test, the active network here reports NET_CAPABILITY_VALIDATED.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), validated);
        File served = tmp.newFolder();
        // The JSON's path for key 1 points into served/1/2.0, and the download lands in update/1
        // under external files.
        File set = new File(served, "1/2.0");
        assertTrue(set.mkdirs());
        // Seeded with 1, so the bytes are the same on every run and can be compared exactly after
        // download.
        byte[] apk = new byte[20000];
        new Random(1).nextBytes(apk);
        Files.write(new File(set, "app.apk").toPath(), apk);
        Files.write(new File(set, "device.bfu").toPath(), "firmware".getBytes("UTF-8"));
        File versions = new File(served, Constants.Net.VERSION_JSON);
        File local = new File(app.getExternalFilesDir(null), "update/1");

        try (UpdateServer server = new UpdateServer(Constants.Net.FTP_HOST_NAME, served)) {
            // Version 1.0 must not lead to a download or a broadcast.
            Files.write(versions.toPath(), "{\"1\":{\"version\":\"1.0\",\"path\":\"/1/1.0/app.apk\"}}".getBytes("UTF-8"));
            assertNull(runUpdateCheck());
            assertFalse(local.exists());

            // Version 2.0 must download both files and announce update_type 1. The announced list
            // holds the APK path exactly as in the JSON, then the local firmware path.
            Files.write(versions.toPath(), "{\"1\":{\"version\":\"2.0\",\"path\":\"/1/2.0/app.apk\"}}".getBytes("UTF-8"));
            Intent announced = runUpdateCheck();
            assertArrayEquals(apk, Files.readAllBytes(new File(local, "app.apk").toPath()));
            assertEquals("firmware", new String(Files.readAllBytes(new File(local, "device.bfu").toPath()), "UTF-8"));
            Bundle data = announced.getBundleExtra("key_data");
            assertEquals(1, data.getInt("update_type"));
            assertEquals(Arrays.asList("/1/2.0/app.apk", new File(local, "device.bfu").getPath()),
                    data.getStringArrayList("update_path"));
        }
    }

    /** Opens the home screen, waits for its update check and returns the update broadcast, if any. */
    private static Intent runUpdateCheck() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs on a thread kept in the private field checkAPKUpgrade. Joining it for up
        // to 15 s lets it finish before the field and broadcasts are read; a null field means no
        // thread is running.
        Field field = MainActivity.class.getDeclaredField("checkAPKUpgrade");
        field.setAccessible(true);
        Thread check = (Thread) field.get(activity);
        if (check != null) {
            check.join(15000);
        }
        // Once the thread has ended, the screen must have set the field back to null.
        assertNull(field.get(activity));
        // Only the upgrade action counts; null means nothing was announced.
        return shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.jieli.dv.running2_upgrade_file".equals(i.getAction())).findFirst().orElse(null);
    }
}
