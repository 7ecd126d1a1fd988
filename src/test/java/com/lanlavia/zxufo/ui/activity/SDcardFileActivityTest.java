package com.lanlavia.zxufo.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.Poll;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FileInfo;
import com.lanlavia.zxufo.service.DataHandlerService;
import com.lanlavia.zxufo.utils.BufChangeHex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import drone.Drone;

@RunWith(RobolectricTestRunner.class)
public class SDcardFileActivityTest {
    private ActivityController<SDcardFileActivity> controller;

    @Before
    public void setUp() throws Exception {
        // the app's folders were fixed from the first test's storage; shared files resolve there
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.FILE_BASE).getParentFile().getParentFile().toPath());
        // Drone.start first stops any earlier instance, then binds the V1 command port 2222 and
        // its FTP server on loopback.
        Drone.start("127.0.0.1");
        // Emptying both folders means counts, file checks and thumbnail lookups see only what the
        // current test writes.
        for (String path : new String[]{Constants.FILE_DOWNLOAD, Constants.FILE_THUMB}) {
            File dir = new File(path);
            dir.mkdirs();
            for (File f : dir.listFiles()) f.delete();
        }
    }

    @After
    public void tearDown() {
        // controller is null when a test fails before open() stores it; destroying the activity
        // comes before Drone.stop so its connections close first.
        if (controller != null) controller.pause().stop().destroy();
        Drone.stop();
    }

    @Test
    public void onDroneWifiCardListsDownloadsPlaysAndDeletes() throws Exception {
        // The activity lists the card only for this SSID; offDroneWifiNothingIsRequested shows
        // that another SSID lists nothing.
        joinWifi("Wifi_Drone_V1");
        GridView grid = open();
        // The listing arrives from background work, so the test polls with Poll.until (7500 and a
        // 100 ms step) instead of idling once.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Card files ending in .AVI are listed under .mp4 titles, as the handler test also shows.
        assertEquals(Arrays.asList("REC0001.mp4", "REC0002.mp4", "REC0003.mp4"), titles(grid));

        int row = titles(grid).indexOf("REC0001.mp4");
        View item = row(grid, row);
        // The play button stays hidden until the converted file exists locally.
        assertEquals(View.GONE, item.findViewById(R.id.iv_play).getVisibility());
        item.findViewById(R.id.iv_opareate).performClick();
        Application app = RuntimeEnvironment.getApplication();
        List<Intent> started = new ArrayList<>();
        // getNextStartedService removes the intent it returns, so each one is kept in started and
        // not fetched again.
        waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) started.add(next);
            return !started.isEmpty();
        });
        File avi = new File(Constants.FILE_DOWNLOAD + "REC0001.AVI");
        assertEquals(DataHandlerService.class.getName(), started.get(0).getComponent().getClassName());
        // The extra "intent_id_task" carries the path of the downloaded AVI for DataHandlerService
        // to convert.
        assertEquals(avi.getPath(), started.get(0).getStringExtra("intent_id_task"));
        // The download is byte-for-byte the file in the server's SD card folder.
        assertArrayEquals(Files.readAllBytes(new File(Drone.v1.sdCard(), "REC0001.AVI").toPath()),
                Files.readAllBytes(avi.toPath()));
        // While the conversion runs, a dialog shows the convert_file_ing text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.convert_file_ing),
                ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());

        // the conversion's result and its broadcast
        File mp4 = new File(Constants.FILE_DOWNLOAD + "REC0001.mp4");
        // A copy of the AVI named REC0001.mp4 serves as the converted result, since the service
        // itself is not run.
        Files.copy(avi.toPath(), mp4.toPath());
        // The receiver for "com.lanlavia.update" only runs once the main looper is idled on the
        // next line.
        app.sendBroadcast(new Intent("com.lanlavia.update"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Rebuilding the row with a null convertView makes it reflect the state after the
        // broadcast.
        item = row(grid, row);
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_play).getVisibility());
        // Once the mp4 exists, the operate button shows icon_del, so the same button now deletes.
        assertEquals(R.mipmap.icon_del, shadowOf(((ImageView) item.findViewById(R.id.iv_opareate)).getDrawable()).getCreatedFromResId());
        item.findViewById(R.id.iv_play).performClick();
        // Play starts an ACTION_VIEW whose data ends in the local mp4 name.
        Intent play = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().endsWith("/REC0001.mp4"));
        // This second click on the operate button deletes the mp4 instead of downloading.
        item.findViewById(R.id.iv_opareate).performClick();
        assertFalse(mp4.exists());
    }

    @Test
    public void offDroneWifiNothingIsRequested() throws Exception {
        joinWifi("HomeNet");
        GridView grid = open();
        // Both real time (for background threads) and looper time (for posted delays) advance,
        // about one second of each, before the test checks that nothing arrived.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void cardNamesLandingOutsideTheDownloadFolderAreSkipped() throws Exception {
        GridView grid = open();
        // The handler is private, so reflection reaches it, as the field helper does in the next
        // test.
        Field field = SDcardFileActivity.class.getDeclaredField("mHandler");
        field.setAccessible(true);
        List<FileInfo> list = new ArrayList<>();
        // "../../evil.AVI" would resolve outside the download folder; "REC0009.AVI" stays inside
        // it.
        for (String name : new String[]{"../../evil.AVI", "REC0009.AVI"}) {
            FileInfo info = new FileInfo();
            info.setTitle(name);
            list.add(info);
        }
        ((Handler) field.get(controller.get())).sendMessage(Message.obtain(null, 258, list));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the name inside the folder is kept, and it is shown with the .mp4 ending.
        assertEquals(Collections.singletonList("REC0009.mp4"), titles(grid));
    }

    @Test
    @Config(shadows = CountingRetriever.class)
    public void thumbnailsLandOnlyOnTheirOwnRowAndRetrieversAreReleased() throws Exception {
        // The counters are static and live on across tests in the same JVM, so they are reset
        // first.
        CountingRetriever.opened.set(0);
        CountingRetriever.released.set(0);
        GridView grid = open();
        String date = "2024-01-02 03:04:05";
        // REC0001 has the card's preview picture, REC0002 a date-named thumbnail clip
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(Constants.FILE_THUMB + "REC0001.jpg"));
        // The clip's name comes from BufChangeHex.combineDateStr with the same date the FileInfo
        // gets below, so the activity can find it.
        Files.write(new File(Constants.FILE_THUMB + BufChangeHex.combineDateStr("REC0002.AVI", date)).toPath(), new byte[16]);
        List<FileInfo> list = new ArrayList<>();
        for (String name : new String[]{"REC0001.AVI", "REC0002.AVI"}) {
            FileInfo info = new FileInfo();
            info.setTitle(name);
            info.setDateMes(date);
            list.add(info);
        }
        ((Handler) field("mHandler").get(controller.get())).sendMessage(Message.obtain(null, 258, list));
        shadowOf(Looper.getMainLooper()).idle();

        // REC0001's row is reused for REC0002 before its picture is posted
        View reused = grid.getAdapter().getView(0, null, grid);
        grid.getAdapter().getView(1, reused, grid);
        ((Future<?>) field("future").get(controller.get())).get(7500, TimeUnit.MILLISECONDS);
        assertTrue(CountingRetriever.opened.get() > 0);
        // Every retriever given a data source has also been released.
        assertEquals(CountingRetriever.opened.get(), CountingRetriever.released.get());
        // Runs the picture updates the task posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView picture = reused.findViewById(R.id.iv_img);
        // The reused row now belongs to REC0002, so REC0001's picture must not land on it and it
        // keeps default_pic.
        assertEquals(R.mipmap.default_pic, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    /** Counts the retrievers given a file and those released. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountingRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Static because Robolectric makes a new shadow for every retriever, and atomic because
         * retrievers run on the thumbnail thread.
         */
        static final AtomicInteger opened = new AtomicInteger();
        static final AtomicInteger released = new AtomicInteger();

        @Implementation
        protected void setDataSource(String path) {
            opened.incrementAndGet();
            // Calling super keeps the base shadow's handling of the data source.
            super.setDataSource(path);
        }

        @Implementation
        protected void release() {
            // Only counts; super is not called.
            released.incrementAndGet();
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = SDcardFileActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * The activity reads the connection info from WifiManager, so setting it on the shadow decides
     * which SSID it sees.
     */
    private static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
    }

    private GridView open() {
        // Going through BrowseFileActivity gives SDcardFileActivity the intent that screen really
        // builds.
        BrowseFileActivity browse = Robolectric.buildActivity(BrowseFileActivity.class).setup().get();
        browse.findViewById(R.id.iv_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(browse).getNextStartedActivity();
        // Stored in controller so tearDown can pause, stop and destroy the activity.
        controller = Robolectric.buildActivity(SDcardFileActivity.class, intent).setup();
        return controller.get().findViewById(R.id.gv_file);
    }

    private static void waitFor(BooleanSupplier condition) {
        Poll.until(7500, Duration.ofMillis(100), condition);
    }

    private static View row(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh row that reflects current state.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((FileInfo) grid.getAdapter().getItem(i)).getTitle());
        }
        // Sorting makes the checks independent of the order the card returns files in.
        Collections.sort(titles);
        return titles;
    }
}
