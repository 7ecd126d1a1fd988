package com.lanlavia.zxufo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On-screen analog stick. While it is dragged, or tilted through setPositionGray, it reports the
 * knob as (angle, distance): degrees counter-clockwise from the right with up at 90, and
 * 0..MAX_DISTANCE from the centre. CalcUtil turns that into axis values.
 */
public class RenderView extends View {
    public static final int MAX_DISTANCE = 100;
    /** Acceleration (m/s^2) along an axis that moves the knob to the edge. */
    private static final float FULL_TILT = SensorManager.GRAVITY_EARTH / 2;

    public interface OnRenderViewMoveListener {
        void onValueChanged(int angle, int distance);
    }

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRenderViewMoveListener listener;
    /** Throttle stick: rests at the bottom and keeps its height when let go. */
    private boolean isBottom;
    /** Tilt also moves the knob sideways. */
    private boolean supportLR;
    /** Knob offset from the centre in units of the travel, x to the right, y up. */
    private float knobX;
    private float knobY;

    public RenderView(Context context) {
        this(context, null);
    }

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(0x40FFFFFF);
        knobPaint.setColor(0xC0FFFFFF);
    }

    public void setOnRenderViewMoveListener(OnRenderViewMoveListener listener) {
        this.listener = listener;
    }

    public void setIsBottom(boolean atBottom) {
        isBottom = atBottom;
        // A throttle stick starts at the bottom (y = -1), others at the centre.
        moveKnob(0, atBottom ? -1 : 0);
    }

    public void setSupportLR(boolean support) {
        supportLR = support;
    }

    /** Shows a throttle (0..255) set elsewhere; nothing is reported. */
    public void setPowerPos(int power) {
        // 128 is the centre: 0 gives -1 at the bottom, 255 gives about 0.99 near the top.
        moveKnob(0, (power - 128) / 128f);
    }

    /** Pushes the knob forward (true) or back; nothing is reported. */
    public void setHorzontalSide(boolean forward) {
        moveKnob(0, forward ? 1 : -1);
    }

    /** Pushes the knob right (true) or left; nothing is reported. */
    public void setVertialSide(boolean right) {
        moveKnob(right ? 1 : -1, 0);
    }

    public void setInCenter() {
        moveKnob(0, 0);
    }

    /** Moves the knob by the phone's tilt (accelerometer x and y, landscape) and reports it. */
    public void setPositionGray(float gx, float gy) {
        // Landscape: y acceleration moves sideways, -x forward; without supportLR only forward and
        // back move.
        moveKnob(supportLR ? gy / FULL_TILT : 0, -gx / FULL_TILT);
        report();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float travel = travel();
        // Before layout gives the view a size there is nothing to track.
        if (travel <= 0)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // Screen y grows downward, so it is flipped to make up positive.
                moveKnob((event.getX() - getWidth() / 2f) / travel, (getHeight() / 2f - event.getY()) / travel);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Let go: the throttle keeps its height but returns to the middle sideways; other
                // sticks return to centre.
                moveKnob(0, isBottom ? knobY : 0);
                break;
            default:
                // Other actions, such as a second finger, are taken but not reported.
                return true;
        }
        report();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float travel = travel();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, basePaint);
        // The knob radius is a third of the base radius and travel two thirds, so the knob never
        // leaves the base.
        canvas.drawCircle(getWidth() / 2f + knobX * travel, getHeight() / 2f - knobY * travel, radius - travel, knobPaint);
    }

    /** How far the knob centre may move from the view centre, in px. */
    private float travel() {
        // A 300x240 view gives 120 * 2/3 = 80 px.
        return Math.min(getWidth(), getHeight()) / 2f * 2 / 3;
    }

    private void moveKnob(float x, float y) {
        float length = (float) Math.hypot(x, y);
        // Clamped to the unit circle, direction kept: (1, 1) becomes about (0.71, 0.71).
        if (length > 1) {
            x /= length;
            y /= length;
        }
        knobX = x;
        knobY = y;
        invalidate();
    }

    private void report() {
        int distance = Math.round((float) Math.hypot(knobX, knobY) * MAX_DISTANCE);
        // At rest the angle is reported as 0.
        int angle = distance == 0 ? 0 : (int) Math.round(Math.toDegrees(Math.atan2(knobY, knobX)));
        // atan2 gives -180..180; straight down, -90, becomes 270.
        if (angle < 0)
            angle += 360;
        if (listener != null)
            listener.onValueChanged(angle, distance);
    }
}
