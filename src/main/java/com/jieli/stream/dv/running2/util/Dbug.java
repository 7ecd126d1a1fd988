/*
 * Wraps android.util.Log behind one static switch, on by default; openOrCloseDebug turns all four
 * levels on or off at once.
 */
package com.jieli.stream.dv.running2.util;

import android.util.Log;

/**
 * Log of the V2 screens; writes to the system log while enabled.
 */
public class Dbug {
    private static boolean enabled = true;

    public static void openOrCloseDebug(boolean enable) {
        enabled = enable;
    }

    public static void i(String tag, String msg) {
        // String.valueOf writes a null message as "null" instead of passing null to Log.
        if (enabled) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled) Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (enabled) Log.d(tag, String.valueOf(msg));
    }
}
