/*
 * Each public method passes its text and a Toast duration to show, which posts the toast to the
 * main looper and returns at once.
 */
package com.jieli.stream.dv.running2.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanlavia.zxufo.BaseApplication;

/**
 * Toasts from any thread, shown on the main thread with the application context.
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so a thread without a looper of its own may
     * still call these methods.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToastShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getApplication(), text, duration).show();
            }
        });
    }
}
