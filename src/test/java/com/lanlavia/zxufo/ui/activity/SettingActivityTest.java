/*
 * Runs SettingActivity under Robolectric to check its three check boxes and its trim reset,
 * reading results back through ShareUtil and a second instance of the screen. The first test flips
 * every box, leaves through ll_back, and expects a newly built activity to show the flipped
 * values. The second stores three trim values, clicks reset and expects all of them back at 10
 * along with a success toast.
 */
package com.lanlavia.zxufo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import android.os.Looper;

import com.lanlavia.zxufo.R;
import com.lanlavia.zxufo.utils.ShareUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void checkBoxesShowDefaultsAndKeepChanges() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox autoSave = activity.findViewById(R.id.cb_auto_save);
        CheckBox leftHand = activity.findViewById(R.id.cb_left_hand);
        CheckBox high = activity.findViewById(R.id.cb_720p);
        // Defaults: auto save and 720p on, left hand off.
        assertTrue(autoSave.isChecked());
        assertFalse(leftHand.isChecked());
        assertTrue(high.isChecked());

        // Each click toggles a box and stores the new value.
        autoSave.performClick();
        leftHand.performClick();
        high.performClick();
        activity.findViewById(R.id.ll_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ll_back finishes the activity, and the main looper is idled first so any posted work
        // runs.
        assertTrue(activity.isFinishing());

        // The new instance reads the stored values, so every box shows the opposite of its
        // default, and ShareUtil sees left-hand mode on.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((CheckBox) reopened.findViewById(R.id.cb_auto_save)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.cb_left_hand)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.cb_720p)).isChecked());
        assertTrue(ShareUtil.getIsLeftHandMode(reopened));
    }

    @Test
    public void resetPutsTrimsBackToTen() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The three trims start at 3, 17 and 20, all different from 10, so a reset that missed one
        // would fail.
        ShareUtil.setTrimValue(activity, ShareUtil.TRIM_FRONT_BACK, 3);
        ShareUtil.setTrimValue(activity, ShareUtil.TRIM_LEFT_RIGHT_CIRCLE, 17);
        ShareUtil.setTrimValue(activity, ShareUtil.TRIM_LEFT_RIGHT_SIDE, 20);

        activity.findViewById(R.id.rl_reset).performClick();

        // Idling lets posted work and the toast complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, ShareUtil.getTrimValue(activity, ShareUtil.TRIM_FRONT_BACK));
        assertEquals(10, ShareUtil.getTrimValue(activity, ShareUtil.TRIM_LEFT_RIGHT_CIRCLE));
        assertEquals(10, ShareUtil.getTrimValue(activity, ShareUtil.TRIM_LEFT_RIGHT_SIDE));
        assertEquals(activity.getString(R.string.sa_reset_success), ShadowToast.getTextOfLatestToast());
    }
}
