/*
 * Robolectric test of the downloaded-media browser. It writes one picture and one video into the
 * app's download folders for a fixed device id, then opens the screen. It checks that the fragment
 * sits in the activity's container and that its grid lists both files, video first. It also checks
 * that tapping the picture opens the full-screen viewer on that picture alone.
 */
package com.jieli.stream.dv.running2.ui.activity.sec;

import static com.jieli.stream.dv.running2.ui.activity.sec.V2Link.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jieli.stream.dv.running2.ui.fragment.browse.BrowseFileFragment;
import com.jieli.stream.dv.running2.util.AppUtils;
import com.lanlavia.zxufo.BaseApplication;
import com.lanlavia.zxufo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import uk.co.senab.photoview.image.ViewPagerActivity;

@RunWith(RobolectricTestRunner.class)
public class BrowserFileActivity2Test {

    @Test
    public void downloadedPicturesAndVideosShowInTheFragment() throws Exception {
        V2Link.useAppStorage();
        BaseApplication app = BaseApplication.getApplication();
        // The id is part of both folder paths built below, so it must be set before the files are
        // written.
        app.setUUID("a1b2c3d4");
        File picture = new File(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), "FMedia", "Download"), "PIC_0002.JPG");
        // A real 8x8 JPEG, so any decoding of the picture succeeds.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // Dated a day before the video, which is written just after, so newest-first order puts
        // the video at position 0.
        picture.setLastModified(System.currentTimeMillis() - 86400000L);
        File video = new File(AppUtils.splicingFilePath(app.getAppName(), app.getUUID(), "RMedia", "Download"), "VID_0001.AVI");
        Files.write(video.toPath(), new byte[]{1, 2, 3});

        BrowserFileActivity2 activity = Robolectric.buildActivity(BrowserFileActivity2.class).setup().get();
        BrowseFileFragment fragment = (BrowseFileFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BrowseFileFragment.class.getSimpleName());
        assertSame(activity.findViewById(R.id.container), fragment.getView().getParent());
        GridView grid = fragment.getView().findViewById(R.id.gv_file);
        // The adapter is set asynchronously, so the test polls for it before counting.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("VID_0001.AVI", name(grid, 0));
        assertEquals("PIC_0002.JPG", name(grid, 1));

        // Position 1 in the grid is the picture.
        grid.performItemClick(null, 1, 1);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets only the picture list, so the picture's index there is 0 even though it
        // sits at grid position 1.
        assertEquals(0, viewer.getIntExtra("image_index", -1));
        assertEquals(Collections.singletonList(picture.getPath()), viewer.getStringArrayListExtra("image_urls"));
    }

    private static String name(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_name)).getText().toString();
    }
}
