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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

import drone.Drone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        ClientManager.release();
        Drone.stop();
    }

    @Test
    public void v1NetworkAsksPermissionsStartsConverterAndOpensScreens() throws Exception {
        StartApp.joinDroneWifi("Wifi_Drone_123456", Constants.DEVICE_HOST);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);

        ShadowActivity.PermissionsRequest request = screen.getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE_PERMISSON, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(DataHandlerService.class.getName(), service.getComponent().getClassName());

        int[] buttons = {R.id.iv_help, R.id.iv_setting, R.id.iv_play};
        Class<?>[] screens = {HelpActivity.class, SettingActivity.class, PlayActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), screen.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void v2NetworkConnectsToGatewayOpensV2ScreenAndReleasesOnClose() throws Exception {
        Drone.start(Constants.DEVICE_HOST);
        StartApp.joinDroneWifi("Drone_V2_123456", Constants.DEVICE_HOST);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Application app = activity.getApplication();
        ShadowApplication system = shadowOf(app);

        Intent link = system.getNextStartedService();
        assertEquals(com.jieli.stream.dv.running2.ui.service.CommunicationService.class.getName(), link.getComponent().getClassName());
        assertEquals(1, link.getIntExtra("service_command", 0));
        assertEquals(Constants.DEVICE_HOST, link.getStringExtra("connect_ip"));
        Robolectric.buildService(com.jieli.stream.dv.running2.ui.service.CommunicationService.class, link).create().startCommand(0, 1);
        DeviceClient client = ClientManager.getClient();
        Poll.until(5000, null, () -> client.isConnected() && drone.V2Drone.commands().contains("PUT APP_ACCESS ver=1.0"));
        assertTrue(drone.V2Drone.commands().contains("PUT APP_ACCESS ver=1.0"));

        activity.findViewById(R.id.iv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Playback2Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        controller.pause().stop().destroy();
        Intent stopped = system.getNextStoppedService();
        assertEquals(link.getComponent(), stopped.getComponent());
        assertFalse(client.isConnected());
        assertTrue(ClientManager.getClient() != client);
    }

    @Test
    public void updateCheckWithoutNetworkEndsQuietlyAndClearsItself() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Field field = MainActivity.class.getDeclaredField("checkAPKUpgrade");
        field.setAccessible(true);
        Thread check = (Thread) field.get(activity);
        if (check != null) {
            check.join(5000);
        }
        assertNull(field.get(activity));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "com.jieli.dv.running2_upgrade_file".equals(i.getAction())));
    }
}
