package com.jieli.stream.dv.running2.ui.activity.sec;

import android.content.Intent;

import com.jieli.lib.dv.control.DeviceClient;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.stream.dv.running2.ui.service.CommunicationService;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.Poll;
import com.lanlavia.zxufo.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** The phone's link to the drone stand-in, made as the home screen makes it. */
final class V2Link {
    private V2Link() {
    }

    /** Starts the link service and asks for access; returns once the drone said its card is in. */
    static void connect() throws InterruptedException {
        // The application's own state, not a local copy, is what the drone's answers update, so
        // the final wait reads it back.
        final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        final DeviceClient client = ClientManager.getClient();
        client.registerConnectStateListener(new OnConnectStateListener() {
            @Override
            public void onStateChanged(Integer state) {
                // Access is asked for only on state 0. The listener goes on before the service
                // starts, so that first state change can't be missed.
                if (state == 0) client.tryToAccessDevice(app.getAppVersion(), null);
            }
        });
        Intent intent = new Intent(app, CommunicationService.class).putExtra("service_command", 1);
        Robolectric.buildService(CommunicationService.class, intent).create().startCommand(0, 1);
        // Returns only when both the card flag and a non-empty UUID have arrived. Either one alone
        // is not enough.
        waitFor(() -> app.isSdcardExist() && !app.getUUID().isEmpty());
    }

    /**
     * Points external storage back at the app's first folders (where shared files resolve) and
     * empties the V2 screens' folder there.
     */
    static void useAppStorage() throws IOException {
        // FILE_BASE sits two folders below the storage root, so its grandparent is the root.
        File root = new File(Constants.FILE_BASE).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        File appFolder = new File(root, RuntimeEnvironment.getApplication().getString(R.string.app_name));
        if (appFolder.exists()) {
            try (Stream<Path> paths = Files.walk(appFolder.toPath())) {
                // Reverse order puts every child path before its folder, so each folder is already
                // empty when deleted. The app folder itself goes last.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls for up to 6 s, moving the main looper's clock 100 ms per poll so that delayed
        // posts fall due.
        Poll.until(6000, Duration.ofMillis(100), condition);
    }
}
