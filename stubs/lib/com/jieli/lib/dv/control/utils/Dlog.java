/*
 * Replacement of the device client SDK (can't be had here): its log.
 */
package com.jieli.lib.dv.control.utils;

import android.util.Log;

public class Dlog {

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }
}
