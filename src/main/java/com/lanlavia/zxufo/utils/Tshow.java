/*
 * Shows a toast from text or a string resource. Each call builds and shows a new toast; makeText
 * resolves a resource id against the given context.
 */
package com.lanlavia.zxufo.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short and long toasts; callers are on the main thread.
 */
public class Tshow {
    public static void showShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(Context context, int stringResId) {
        Toast.makeText(context, stringResId, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
