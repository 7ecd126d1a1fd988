/*
 * Drives a 300x300 RenderView with MotionEvents sent straight to onTouchEvent, recording the
 * listener's angle and scale as axis values. The centre reads 128 on both axes, and points far
 * outside the view clamp to 0 or 255. Bottom mode keeps the throttle height on release, and
 * setPositionGray reports through the same listener.
 */
package com.lanlavia.zxufo.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanlavia.zxufo.utils.CalcUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stick's reports, turned into axis values by CalcUtil as the flight screen does. */
@RunWith(RobolectricTestRunner.class)
public class RenderViewTest {
    private RenderView stick;
    /**
     * x and y start at -1 so any assertion fails if the listener never fires.
     */
    private int x = -1;
    private int y = -1;

    @Before
    public void setUp() {
        stick = new RenderView(RuntimeEnvironment.getApplication());
        stick.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // After layout the view spans 0 to 300 on each axis, so its centre is (150, 150).
        stick.layout(0, 0, 300, 300);
        stick.setOnRenderViewMoveListener(new RenderView.OnRenderViewMoveListener() {
            @Override
            public void onValueChanged(int angle, int scale) {
                x = CalcUtil.getConvX(angle, scale);
                y = CalcUtil.getConvY(angle, scale);
            }
        });
    }

    private void touch(int action, float px, float py) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, px, py, 0);
        stick.onTouchEvent(event);
        event.recycle();
    }

    private void assertAxes(int expectX, int expectY) {
        assertEquals("x", expectX, x);
        assertEquals("y", expectY, y);
    }

    @Test
    public void edgesAndCentreGiveFullAxisRange() {
        touch(MotionEvent.ACTION_DOWN, 150, 150);
        assertAxes(128, 128);
        // Screen y grows downwards: far above gives y 255 and far below gives 0.
        touch(MotionEvent.ACTION_MOVE, 150, -500);
        assertAxes(128, 255);
        touch(MotionEvent.ACTION_MOVE, 150, 900);
        assertAxes(128, 0);
        touch(MotionEvent.ACTION_MOVE, -500, 150);
        assertAxes(0, 128);
        touch(MotionEvent.ACTION_MOVE, 900, 150);
        assertAxes(255, 128);
        // half way up and to the right: both axes past the centre, equally
        touch(MotionEvent.ACTION_MOVE, 200, 100);
        assertTrue(x > 128 + 16 && x < 255);
        assertEquals(x, y);
        // On release a normal stick springs back to the centre.
        touch(MotionEvent.ACTION_UP, 200, 100);
        assertAxes(128, 128);
    }

    @Test
    public void throttleStickKeepsItsHeightWhenLetGo() {
        // In bottom mode, touching at the bottom edge (150, 300) gives throttle 0.
        stick.setIsBottom(true);
        touch(MotionEvent.ACTION_DOWN, 150, 300);
        assertAxes(128, 0);
        touch(MotionEvent.ACTION_MOVE, 400, 150);
        assertAxes(255, 128);
        touch(MotionEvent.ACTION_MOVE, 250, 50);
        int throttle = y;
        touch(MotionEvent.ACTION_UP, 250, 50);
        // On release x returns to 128 while y keeps the last height.
        assertAxes(128, throttle);
    }

    @Test
    public void tiltReportsThroughTheListener() {
        stick.setSupportLR(true);
        // With left/right support on, a tilt of (-20, 20) pushes both axes above 200; (0, 0)
        // returns them to the centre.
        stick.setPositionGray(-20f, 20f);
        assertTrue("forward and right, got " + x + "," + y, x > 200 && y > 200);
        stick.setPositionGray(0f, 0f);
        assertAxes(128, 128);
    }
}
