package com.lanlavia.zxufo.utils;

import com.lanlavia.zxufo.ui.widget.RenderView;

/**
 * Turns a stick position reported by RenderView (angle in degrees, counter-clockwise from the
 * right with up at 90, and distance 0..RenderView.MAX_DISTANCE from the centre) into 0..255 axis
 * values, 128 the centre.
 */
public class CalcUtil {

    /** Left (0) to right (255). */
    public static int getConvX(int angle, int scale) {
        return toAxis(Math.cos(Math.toRadians(angle)), scale);
    }

    /** Back (0) to forward (255); on the power stick, the throttle. */
    public static int getConvY(int angle, int scale) {
        return toAxis(Math.sin(Math.toRadians(angle)), scale);
    }

    /**
     * scale is the stick distance 0..MAX_DISTANCE; 0 gives the centre 128.
     */
    private static int toAxis(double direction, int scale) {
        // Angle 0 at scale 100 gives 256, clamped to 255; angle 180 gives 0; angle 90 at scale 50
        // gives 192.
        long value = Math.round(128 + direction * 128 * scale / RenderView.MAX_DISTANCE);
        return (int) Math.max(0, Math.min(255, value));
    }
}
