/*
 * Robolectric tests of the SD card file grid in SDcardFileActivity2, run against V2Drone. V2Drone
 * is started once for the class on Constants.DEVICE_HOST and stopped after all tests. Each test
 * points storage at the app, connects through V2Link, builds the activity and waits until the
 * adapter holds the single recording VID_0001.AVI before it acts on that row. One test walks the
 * full path: cover thumbnail, download with progress, play, then delete. The other turns the
 * drone's card off so that a download fails. The drone lives for the whole class, so a test that
 * changes its state puts that state back in a finally block.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import static com.jieli.stream.dv.running2.ui.activity.sec.V2Link.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.stream.dv.running2.bean.FileInfo;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import drone.V2Drone;

@RunWith(RobolectricTestRunner.class)
public class SDcardFileActivity2Test {
    /**
     * Set only by tests that build the activity, so tearDown checks it for null before it runs the
     * lifecycle down.
     */
    private ActivityController<SDcardFileActivity2> controller;

    @BeforeClass
    public static void startDrone() throws Exception {
        V2Drone.start(Constants.DEVICE_HOST);
    }

    @AfterClass
    public static void stopDrone() {
        V2Drone.stop();
    }

    @Before
    public void setUp() throws Exception {
        V2Link.useAppStorage();
    }

    @After
    public void tearDown() {
        // The activity is paused, stopped and destroyed, then ClientManager is released, so one
        // test's screen and client link do not carry into the next test.
        if (controller != null) controller.pause().stop().destroy();
        ClientManager.release();
    }

    @Test
    public void recordingsListWithCoversDownloadPlayAndDelete() throws Exception {
        V2Link.connect();
        // The screen is opened through the browse menu's record button, which checks that the menu
        // starts SDcardFileActivity2. Idling the main looper lets the click's startActivity be
        // recorded before the intent is read.
        BrowseFileActivity3 browse = Robolectric.buildActivity(BrowseFileActivity3.class).setup().get();
        browse.findViewById(R.id.iv_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        controller = Robolectric.buildActivity(SDcardFileActivity2.class, shadowOf(browse).getNextStartedActivity()).setup();
        SDcardFileActivity2 activity = controller.get();
        GridView grid = activity.findViewById(R.id.gv_file);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        FileInfo info = (FileInfo) grid.getAdapter().getItem(0);
        assertEquals("VID_0001.AVI", info.getName());
        // row inflates a fresh view for position 0, so this checks what the adapter binds, not a
        // view the grid kept.
        assertEquals("VID_0001.AVI", ((TextView) row(grid).findViewById(R.id.tv_name)).getText().toString());

        // the cover came on 2226, was saved, and Glide shows the saved one
        BaseApplication app = BaseApplication.getApplication();
        // The cover is expected under the app name, the drone's UUID, FMedia and .thumbnail, named
        // from the FileInfo. Its bytes must equal what the drone serves at the file's path.
        File cover = new File(AppUtils.splicingFilePath(app.getAppName(), V2Drone.UUID, "FMedia", ".thumbnail"),
                AppUtils.getVideoThumbName(info));
        byte[] drone = fetch(info.getPath());
        waitFor(cover::exists);
        assertArrayEquals(drone, Files.readAllBytes(cover.toPath()));
        // a load begun before the file was saved may end on the placeholder; the next bind shows it
        waitFor(() -> grid.getChildCount() == 1
                && !placeholder(grid.getAdapter().getView(0, grid.getChildAt(0), grid).findViewById(R.id.iv_img)));

        // download with the dialog's progress
        View item = row(grid);
        // Before the download, the operate button shows the download icon and the play button is
        // hidden.
        assertEquals(R.mipmap.icon_download, shadowOf(((ImageView) item.findViewById(R.id.iv_opareate)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, item.findViewById(R.id.iv_play).getVisibility());
        item.findViewById(R.id.iv_opareate).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DownloadDialog");
        // The tips view is kept in a local variable, so its last text can still be read after the
        // dialog is dismissed.
        TextView tips = dialog.getDialog().findViewById(R.id.tv_tips);
        assertEquals("Downloading 0%", tips.getText().toString());
        File local = new File(AppUtils.getDownloadFilenameByName(0, "VID_0001.AVI"));
        // The dialog removes itself when the download ends. Only then are the final text and the
        // local file checked.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DownloadDialog") == null);
        assertEquals("Downloading 100%", tips.getText().toString());
        assertArrayEquals(drone, Files.readAllBytes(local.toPath()));

        // the row turned to play and delete; play opens the downloaded file
        item = row(grid);
        assertEquals(View.VISIBLE, item.findViewById(R.id.iv_play).getVisibility());
        item.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().endsWith("/VID_0001.AVI"));

        // delete takes the phone's copy away and the row offers the download again
        item.findViewById(R.id.iv_opareate).performClick();
        assertFalse(local.exists());
        assertEquals(R.mipmap.icon_download, shadowOf(((ImageView) row(grid).findViewById(R.id.iv_opareate)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aFailedDownloadLeavesNoFileAndTheRowOffersItAgain() throws Exception {
        V2Link.connect();
        // Built without an intent, unlike the first test, which came in through the browse menu.
        controller = Robolectric.buildActivity(SDcardFileActivity2.class).setup();
        SDcardFileActivity2 activity = controller.get();
        GridView grid = activity.findViewById(R.id.gv_file);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // With the card reported missing, the download is expected to fail. The finally block
        // turns the card back on because every test in the class shares the drone.
        V2Drone.setSdcard(false);
        try {
            row(grid).findViewById(R.id.iv_opareate).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DownloadDialog"));
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("DownloadDialog") == null);
        } finally {
            V2Drone.setSdcard(true);
        }
        File local = new File(AppUtils.getDownloadFilenameByName(0, "VID_0001.AVI"));
        // An empty download folder shows that the failed download left no partial file behind.
        assertEquals(Collections.emptyList(), Arrays.asList(local.getParentFile().list()));
        assertEquals(R.mipmap.icon_download, shadowOf(((ImageView) row(grid).findViewById(R.id.iv_opareate)).getDrawable()).getCreatedFromResId());
    }

    private static boolean placeholder(ImageView view) {
        // True when the image still shows the default_pic resource rather than a loaded cover.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.mipmap.default_pic;
    }

    private static View row(GridView grid) {
        return grid.getAdapter().getView(0, null, grid);
    }

    private static byte[] fetch(String path) throws Exception {
        // Reads the drone's HTTP server on port 8080 directly, which gives the bytes the app
        // should have saved.
        try (InputStream in = new URL("http://" + Constants.DEVICE_HOST + ":8080" + path).openStream()) {
            return in.readAllBytes();
        }
    }
}
