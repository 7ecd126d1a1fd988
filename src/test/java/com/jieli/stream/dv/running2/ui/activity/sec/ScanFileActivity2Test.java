/*
 * Robolectric tests of the browse menu and of ScanFileActivity2, the screen that lists downloaded
 * pictures and videos, run against V2Drone, which is started once for the class. Tests write files
 * into the app's Download folders, whose paths download builds from the app name, UUID and a
 * camera folder. They then open a screen through BrowseFileActivity3's buttons with open, which
 * records each controller in opened so tearDown can destroy them all. After waiting on the
 * adapter's titles, tests check the viewer, share, play and delete actions and the files they
 * touch. The picture tests also check that pictures on the drone's card are fetched into the same
 * folder and merged into the list.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import static com.jieli.stream.dv.running2.ui.activity.sec.V2Link.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.stream.dv.running2.util.AppUtils;
import com.jieli.stream.dv.running2.util.ClientManager;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.bean.FileInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import drone.V2Drone;
import uk.co.senab.photoview.image.ViewPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanFileActivity2Test {
    /**
     * Every controller opened during a test, in order. tearDown runs each one down and then
     * releases ClientManager.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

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
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        ClientManager.release();
    }

    @Test
    public void browseMenuOpensPicturesVideosAndRecordings() {
        BrowseFileActivity3 browse = Robolectric.buildActivity(BrowseFileActivity3.class).setup().get();
        // This test needs no drone link. It checks only the titles of the three screens the menu
        // opens, and that the record button leads to SDcardFileActivity2.
        assertEquals("Pictures", title(open(browse, R.id.iv_picture)));
        assertEquals("Videos", title(open(browse, R.id.iv_video)));
        Activity sd = open(browse, R.id.iv_record);
        assertTrue(sd instanceof SDcardFileActivity2);
        assertEquals("SDCard", title(sd));
    }

    @Test
    public void picturesMergeTheDronesWithTheDownloadedOnesOpenShareAndDelete() throws Exception {
        V2Link.connect();
        // The local picture is dated a day back, so the freshly fetched PIC_0002.JPG sorts ahead
        // of it.
        File old = picture(download("FMedia"), "PIC_OLD.JPG");
        ScanFileActivity2 activity = (ScanFileActivity2) open(
                Robolectric.buildActivity(BrowseFileActivity3.class).setup().get(), R.id.iv_picture);
        GridView grid = activity.findViewById(R.id.gv_file);
        File fetched = new File(download("FMedia"), "PIC_0002.JPG");
        // The list is re-sorted once the download is recorded, newest first.
        waitFor(() -> grid.getAdapter() != null && fetched.exists()
                && titles(grid).equals(Arrays.asList("PIC_0002.JPG", "PIC_OLD.JPG")));
        assertArrayEquals(fetch("/DCIM/1/PIC_0002.JPG"), Files.readAllBytes(fetched.toPath()));

        // Position 1 is PIC_OLD.JPG. The viewer gets index 1 and the full list of paths in grid
        // order.
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("image_index", -1));
        assertEquals(Arrays.asList(fetched.getPath(), old.getPath()), viewer.getStringArrayListExtra("image_urls"));

        row(grid, 0).findViewById(R.id.iv_share).performClick();
        // The started intent carries the ACTION_SEND intent in its EXTRA_INTENT extra, and that
        // intent's stream Uri names the picture.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString().endsWith("/PIC_0002.JPG"));

        // Deleting row 1 removes the old file from disk and from the list, leaving only the
        // fetched picture.
        row(grid, 1).findViewById(R.id.iv_opareate).performClick();
        assertFalse(old.exists());
        assertEquals(Arrays.asList("PIC_0002.JPG"), titles(grid));
    }

    @Test
    public void videosListTheDownloadedOnesOnlyAndPlay() throws Exception {
        V2Link.connect();
        // Counts the commands other than keep-alive sent so far, taken before the video screen
        // opens, so any command the screen sends would raise the count.
        long sent = commandsBut("CTP_KEEP_ALIVE");
        // A picture goes in FMedia and a video in RMedia. Only the RMedia file should appear among
        // the videos.
        picture(download("FMedia"), "PIC_0005.JPG");
        File video = new File(download("RMedia"), "VID_0007.AVI");
        // The video's bytes are copied from the drone's VID_0001.AVI, so the file holds real
        // content.
        Files.write(video.toPath(), fetch("/DCIM/1/VID_0001.AVI"));
        ScanFileActivity2 activity = (ScanFileActivity2) open(
                Robolectric.buildActivity(BrowseFileActivity3.class).setup().get(), R.id.iv_video);
        GridView grid = activity.findViewById(R.id.gv_file);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("VID_0007.AVI"), titles(grid));
        // the screen sends the drone nothing (the link's keep-alive replies go on every 2 s)
        assertEquals(sent, commandsBut("CTP_KEEP_ALIVE"));

        View row = row(grid, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_play).getVisibility());
        row.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().toString().endsWith("/VID_0007.AVI"));
    }

    @Test
    public void aPictureAlreadyHereDoesNotStopTheNewerOnesComing() throws Exception {
        V2Link.connect();
        // Taking a photo puts PIC_0003.JPG on the card, while PIC_0002.JPG is already placed
        // locally below. The screen must still fetch the newer picture.
        ClientManager.getClient().tryToTakePhoto(null);
        try {
            picture(download("FMedia"), "PIC_0002.JPG");
            ScanFileActivity2 activity = (ScanFileActivity2) open(
                    Robolectric.buildActivity(BrowseFileActivity3.class).setup().get(), R.id.iv_picture);
            GridView grid = activity.findViewById(R.id.gv_file);
            File fetched = new File(download("FMedia"), "PIC_0003.JPG");
            waitFor(() -> grid.getAdapter() != null && fetched.exists()
                    && titles(grid).equals(Arrays.asList("PIC_0003.JPG", "PIC_0002.JPG")));
            assertArrayEquals(fetch("/DCIM/1/PIC_0003.JPG"), Files.readAllBytes(fetched.toPath()));
        } finally {
            // the other cases expect the card as it started
            ClientManager.getClient().tryToDeleteFile(Arrays.asList("/DCIM/1/PIC_0003.JPG"), null);
            // After the delete, the test waits on the card's listing so the next test does not see
            // the photo.
            waitFor(() -> !listing().contains("PIC_0003"));
        }
    }

    @Test
    public void aRecycledVideoRowShowsNoPictureOfItsFormerFile() throws Exception {
        // Both files hold one byte. Only framed gets a frame and size metadata in Robolectric's
        // retriever, so bare has nothing to show and keeps the placeholder.
        File framed = new File(download("RMedia"), "VID_0011.AVI");
        File bare = new File(download("RMedia"), "VID_0012.AVI");
        Files.write(framed.toPath(), new byte[] {1});
        Files.write(bare.toPath(), new byte[] {1});
        ShadowMediaMetadataRetriever.addFrame(framed.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaMetadataRetriever.addMetadata(framed.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(framed.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(framed.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ScanFileActivity2 activity = (ScanFileActivity2) open(
                Robolectric.buildActivity(BrowseFileActivity3.class).setup().get(), R.id.iv_video);
        GridView grid = activity.findViewById(R.id.gv_file);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        int withFrame = titles(grid).indexOf("VID_0011.AVI");
        int without = titles(grid).indexOf("VID_0012.AVI");
        // A fresh row for the framed video. Its frame loads asynchronously, hence the wait.
        View row = grid.getAdapter().getView(withFrame, null, grid);
        ImageView picture = row.findViewById(R.id.iv_img);
        waitFor(() -> !placeholder(picture));
        // the row is reused for the video without a frame: its former picture goes
        grid.getAdapter().getView(without, row, grid);
        assertTrue(placeholder(picture));
        // a load for the former file that ends after the row is reused does not land on it
        grid.getAdapter().getView(withFrame, row, grid);
        grid.getAdapter().getView(without, row, grid);
        // A separate row for the framed video shows when such a load has finished. Idling the main
        // looper then runs any result posted for the reused row, which must stay on the
        // placeholder.
        View other = grid.getAdapter().getView(withFrame, null, grid);
        waitFor(() -> !placeholder(other.findViewById(R.id.iv_img)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(placeholder(picture));
    }

    private static long commandsBut(String topic) {
        // Counts the recorded command lines that do not contain topic.
        return V2Drone.commands().stream().filter(line -> !line.contains(topic)).count();
    }

    private Activity open(Activity from, int button) {
        from.findViewById(button).performClick();
        // Idling the main looper lets the click's startActivity land before the next started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) classOf(intent);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test as an assertion instead of as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    private static String download(String cameraDir) {
        BaseApplication app = BaseApplication.getApplication();
        // The path joins the app name, the app's UUID, the camera folder (FMedia for pictures,
        // RMedia for videos in these tests) and Download.
        return AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), cameraDir, "Download");
    }

    /** A small JPEG, a day old. */
    private static File picture(String dir, String name) throws Exception {
        // The image is an 8 by 8 RGB JPEG written with ImageIO, and 86400000 ms is 24 × 60 × 60 ×
        // 1000.
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        f.setLastModified(System.currentTimeMillis() - 86400000L);
        return f;
    }

    private static byte[] fetch(String path) throws Exception {
        try (InputStream in = new URL("http://" + Constants.DEVICE_HOST + ":8080" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private static String listing() {
        try {
            // Reads file_list.json from the card as UTF-8. Any failure becomes an AssertionError,
            // so callers need no throws clause.
            return new String(fetch("/DCIM/1/file_list.json"), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean placeholder(ImageView view) {
        // True while the view shows the default_pic resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.mipmap.default_pic;
    }

    private static View row(GridView grid, int position) {
        // A null convertView inflates a new row on each call, so views returned earlier are never
        // reused.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Collects titles in adapter order, which is the order the grid displays.
            titles.add(((FileInfo) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }
}
