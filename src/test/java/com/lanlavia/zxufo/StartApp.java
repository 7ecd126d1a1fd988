package com.lanlavia.zxufo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.lanlavia.zxufo.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import drone.Drone;

/**
 * The start command's host part: brings up the drone stand-in on device.host, puts the phone on
 * the drone's Wi-Fi (SSID from the setting "ssid", gateway device.host), launches the app as
 * Android does (its Application, then the launcher activity through its lifecycle), writes a PNG
 * of the screen to the setting "png" and stops.
 *
 *     mvn -q test -Dtest=StartApp -Dssid=Wifi_Drone_123456 -Dpng=home.png
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {
    /**
     * Services started so far, keyed by class name, so a second start request reaches the same
     * instance with startCommand rather than a new create.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();

    @Test
    public void start() throws Exception {
        String host = Constants.DEVICE_HOST;
        // Both settings have defaults, so a plain run needs no -D options.
        String ssid = System.getProperty("ssid", "Wifi_Drone_123456");
        String png = System.getProperty("png", "home.png");
        Drone.start(host);
        try {
            // The Wi-Fi is set before the activity is built, so the activity reads the drone's
            // SSID and gateway from its first lifecycle call.
            joinDroneWifi(ssid, host);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            // Three seconds of looper time let the app connect to the drone and draw before the
            // picture is taken.
            run(3000);
            View screen = controller.get().getWindow().getDecorView();
            // The size comes from the laid-out decor view, sized by the 640x360 dp landscape
            // qualifiers; native graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("home screen on " + ssid + " written to " + png);
            controller.pause().stop().destroy();
            // Half a second more lets the stop requests sent during teardown reach run() and be
            // destroyed there.
            run(500);
            // Services the app never stopped are destroyed here, so none outlive the test.
            for (ServiceController<?> service : services.values()) {
                service.destroy();
            }
        } finally {
            Drone.stop();
        }
    }

    /** Runs the main looper for a while, starting and stopping services as the system would. */
    private void run(long millis) throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Each pass drains the whole queue of start requests, since several may have piled up
            // during the looper step.
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                ServiceController<?> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            for (Intent intent; (intent = app.getNextStoppedService()) != null; ) {
                // A stop request for a service never started finds nothing and is skipped.
                ServiceController<?> service = services.remove(intent.getComponent().getClassName());
                if (service != null) {
                    service.destroy();
                }
            }
            // The real sleep gives the drone and network threads time to work between looper
            // steps.
            Thread.sleep(100);
        }
    }

    public static void joinDroneWifi(String ssid, String host) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        byte[] b = InetAddress.getByName(host).getAddress();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }
}
