package com.jieli.stream.dv.running2.ui.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.Poll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import drone.V2Drone;

@RunWith(RobolectricTestRunner.class)
public class CommunicationServiceTest {

    @Before
    public void startDrone() throws Exception {
        V2Drone.start(Constants.DEVICE_HOST);
    }

    /**
     * JUnit runs this even when the test fails, so the drone is stopped before the next test
     * starts it again.
     */
    @After
    public void stopDrone() {
        ClientManager.release();
        V2Drone.stop();
    }

    @Test
    public void serviceConnectsAccessIsAnsweredNotificationsUpdateSettingsAndLossIsReported() {
        final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        final DeviceClient client = ClientManager.getClient();
        // Callbacks arrive on the client's threads while the test thread reads these lists, so the
        // lists are copy-on-write.
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final List<Integer> responses = new CopyOnWriteArrayList<>();
        // as MainActivity.connectDevice: listener first, then the service with the gateway address
        client.registerConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onStateChanged(Integer state) {
                states.add(state);
                if (state == 0) {
                    client.tryToAccessDevice(String.valueOf(app.getAppVersion()), responses::add);
                }
            }
        });
        Intent intent = new Intent(app, CommunicationService.class);
        intent.putExtra("service_command", 1);
        intent.putExtra("connect_ip", Constants.DEVICE_HOST);
        // Command 1 makes the service connect to connect_ip; the listener must already be
        // registered or state 0 could be missed.
        Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);

        await(() -> states.contains(0) && responses.contains(1));
        assertTrue(client.isConnected());
        assertEquals(Constants.DEVICE_HOST, client.getAddress());
        await(() -> V2Drone.commands().contains("PUT APP_ACCESS ver=1.0"));
        await(() -> V2Drone.UUID.equals(app.getUUID()) && app.isSdcardExist());

        client.tryToRecordVideo(true, null);
        // The record state changes only when the drone's notification reaches the app's settings,
        // so it is polled rather than read once.
        await(() -> app.getDeviceSettingInfo().getRecordState() == 1);

        V2Drone.setSdcard(false);
        await(() -> !app.isSdcardExist());

        V2Drone.stop();
        // With the drone gone, the client reports state 1 to the same listener.
        await(() -> states.contains(1));
        assertTrue(!client.isConnected());
    }

    private static void await(BooleanSupplier condition) {
        // A null step runs only due main-looper tasks and never moves its clock.
        Poll.until(5000, null, condition);
    }
}
