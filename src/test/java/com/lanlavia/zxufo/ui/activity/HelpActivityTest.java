/*
 * Walks the help guide's six pages with the prev and next arrows, and checks each arrow's
 * visibility on the first and last pages. The back control should finish the activity.
 */
package com.lanlavia.zxufo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import android.os.Looper;

import com.lanlavia.zxufo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void guidePagesThroughSixPagesAndBackCloses() {
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class).setup();
        HelpActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.vp_guide_pager);
        View prev = activity.findViewById(R.id.iv_prev);
        View next = activity.findViewById(R.id.iv_next);

        // Prev is hidden on the first page and next is shown.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        next.performClick();

        // Idling runs the work posted by the click, so the page and arrows have changed before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, prev.getVisibility());

        prev.performClick();

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, prev.getVisibility());

        for (int i = 0; i < 5; i++) {
            // Pages are set without smooth scrolling, stepping 1 to 5, so the last page is reached
            // at once.
            pager.setCurrentItem(i + 1, false);
        }
        assertEquals(5, pager.getCurrentItem());
        // On the last page the next arrow is hidden.
        assertEquals(View.GONE, next.getVisibility());

        activity.findViewById(R.id.ll_back).performClick();

        shadowOf(Looper.getMainLooper()).idle();
        // Finishing is flagged after the posted back work has run.
        assertTrue(activity.isFinishing());
    }
}
