/*
 * Runs ScanFileActivity under Robolectric on files written into the picture folder, opening it
 * through BrowseFileActivity's picture or video button. Each file is a small real JPEG whatever
 * its extension, with its modified time set back some minutes so that listing order is
 * predictable. The tests check which names each mode shows, then opening the viewer, sharing,
 * playing and deleting. The frame test holds AsyncTask work on a paused executor so it can reuse
 * rows and delete a file before any frame is read. emptyFolder clears the folder before each test,
 * so only the files a test writes are listed.
 */
package com.lanlavia.zxufo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanlavia.zxufo.Constants;
import com.lanlavia.zxufo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.image.ViewPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanFileActivityTest {
    /**
     * Pictures and videos are read from this one folder, which is why each test mixes both kinds.
     */
    private final File dir = new File(Constants.FILE_PICTURE);

    @Before
    public void emptyFolder() {
        // the app's folders were fixed from the first test's storage; shared files resolve there
        ShadowEnvironment.setExternalStorageDirectory(new File(Constants.FILE_BASE).getParentFile().getParentFile().toPath());
        // Resetting external storage and emptying the folder must happen before file() writes, or
        // leftover files would change the lists.
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
    }

    @Test
    public void picturesShowOpenShareAndDelete() throws Exception {
        file("P1.jpg", 1);
        file("P2.jpg", 2);
        file("P2_th.jpg", 2);
        file("V1.mp4", 3);
        ScanFileActivity activity = open(R.id.iv_picture);
        GridView grid = activity.findViewById(R.id.gv_file);
        // Newest first: P1 (1 minute old) before P2 (2 minutes); P2_th.jpg and V1.mp4 are not
        // shown as pictures.
        assertEquals(List.of("P1.jpg", "P2.jpg"), titles(grid));

        // Clicking position 1 opens ViewPagerActivity, which must start on that same page.
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, viewer).setup().get();
        ViewGroup content = pager.findViewById(android.R.id.content);
        // The ViewPager is the first child of the viewer's content view.
        assertEquals(1, ((ViewPager) content.getChildAt(0)).getCurrentItem());

        row(grid, 1).findViewById(R.id.iv_share).performClick();
        // Sharing starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.toString().endsWith("/P2.jpg"));

        // Deleting removes both the file and its row.
        row(grid, 0).findViewById(R.id.iv_opareate).performClick();
        assertFalse(new File(dir, "P1.jpg").exists());
        assertEquals(List.of("P2.jpg"), titles(grid));
    }

    @Test
    public void videosHideConvertedTwinPlayAndDelete() throws Exception {
        file("V1.avi", 1);
        file("V1.mp4", 2);
        file("V2.mp4", 3);
        file("P1.jpg", 4);
        ScanFileActivity activity = open(R.id.iv_video);
        GridView grid = activity.findViewById(R.id.gv_file);
        // V1.mp4 is hidden because V1.avi shares its base name; V2.mp4 (3 minutes) comes after
        // V1.avi (1 minute), and P1.jpg is not a video.
        assertEquals(List.of("V1.avi", "V2.mp4"), titles(grid));

        View v2 = row(grid, 1);
        // Only mp4 rows show the play button.
        assertEquals(View.VISIBLE, v2.findViewById(R.id.iv_play).getVisibility());
        v2.findViewById(R.id.iv_play).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // Play asks for an ACTION_VIEW of type video/mp4.
        assertEquals("video/mp4", play.getType());
        assertTrue(play.getData().toString().endsWith("/V2.mp4"));

        v2.findViewById(R.id.iv_opareate).performClick();
        assertFalse(new File(dir, "V2.mp4").exists());
        assertEquals(List.of("V1.avi"), titles(grid));
    }

    @Test
    public void videoFramesLandOnlyOnTheirOwnRowAndAMissingFileShowsTheDefault() throws Exception {
        file("V1.avi", 1);
        file("V2.mp4", 2);
        file("V3.mp4", 3);
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // Only V2.mp4 gets a frame: the red 4x4 bitmap, registered in the shadow retriever at
        // 1000000 microseconds.
        ShadowMediaMetadataRetriever.addFrame(new File(dir, "V2.mp4").getPath(), 1000000, frame);
        PausedExecutorService frames = new PausedExecutorService();
        // AsyncTasks now queue on this executor and run only at runAll, so rows can be reused and
        // files deleted before any frame is read.
        ShadowPausedAsyncTask.overrideExecutor(frames);
        ScanFileActivity activity = open(R.id.iv_video);
        GridView grid = activity.findViewById(R.id.gv_file);
        assertEquals(List.of("V1.avi", "V2.mp4", "V3.mp4"), titles(grid));

        // V2.mp4's row is reused for V1.avi before its frame is read
        View reused = row(grid, 1);
        grid.getAdapter().getView(0, reused, grid);
        View v2 = row(grid, 1);
        // V3.mp4 is deleted after the listing; reading it fails as on a device
        File v3 = new File(dir, "V3.mp4");
        assertTrue(v3.delete());
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(v3.getPath()),
                new IllegalArgumentException(v3.getPath() + " does not exist"));
        // The row for V3.mp4 is built after its file is gone, so reading it hits the
        // IllegalArgumentException registered above.
        View missing = row(grid, 2);
        // runAll runs the queued frame reads; idling the main looper then delivers their results
        // to the views.
        frames.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        // The reused row now shows V1.avi, so V2.mp4's frame must not land on it.
        assertEquals(R.mipmap.default_pic, shadowOf(picture(reused).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.default_pic, shadowOf(picture(missing).getDrawable()).getCreatedFromResId());
        // A fresh V2.mp4 row gets exactly the registered red frame.
        assertTrue(frame.sameAs(((BitmapDrawable) picture(v2).getDrawable()).getBitmap()));
    }

    private static ImageView picture(View row) {
        return row.findViewById(R.id.iv_img);
    }

    private ScanFileActivity open(int button) throws InterruptedException {
        BrowseFileActivity browse = Robolectric.buildActivity(BrowseFileActivity.class).setup().get();
        browse.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(browse).getNextStartedActivity();
        ScanFileActivity activity = Robolectric.buildActivity(ScanFileActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_file);
        // The adapter is set after setup returns, so the helper waits up to 100 rounds of 20 ms
        // real time plus 100 ms of looper time.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(grid.getAdapter());
        return activity;
    }

    private static View row(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    private static List<String> titles(GridView grid) {
        ListAdapter adapter = grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Titles come from each row's tv_name in adapter order, unsorted, so the checks also
            // test newest-first order.
            titles.add(((TextView) row(grid, i).findViewById(R.id.tv_name)).getText().toString());
        }
        return titles;
    }

    /** A small real JPEG whatever the name, aged by minutes (the grid lists newest first). */
    private void file(String name, int ageMinutes) throws IOException {
        File f = new File(dir, name);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", f);
        // The L on 60000 makes the product long: ageMinutes 3 gives 180000 ms before now.
        f.setLastModified(System.currentTimeMillis() - ageMinutes * 60000L);
    }
}
