package com.lanlavia.zxufo.utils;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for device file names, raw frame files and tap debouncing.
 */
public class BufChangeHex {
    private static final String TAG = "BufChangeHex";
    /**
     * -1 means no call yet, so the first call is never too fast.
     */
    private static long lastClickTime = -1;

    /**
     * Name, inside thumbDir, of an existing preview picture "<name without extension>.jpg" of a
     * device video; "" when there is none.
     */
    public static String getVideoThumb(String deviceVideoName, String thumbDir) {
        String name = baseName(deviceVideoName) + ".jpg";
        // Empty string, not null, when there is no picture.
        return new File(thumbDir, name).isFile() ? name : "";
    }

    /**
     * File name of a device video's thumbnail clip: "<name without extension>_<digits of the
     * date>.AVI".
     */
    public static String combineDateStr(String deviceVideoName, String dateMes) {
        // Non-digits are dropped: a.MOV with "12:30:05" gives "a_123005.AVI"; a null date gives
        // "a_.AVI".
        String date = dateMes == null ? "" : dateMes.replaceAll("[^0-9]", "");
        return baseName(deviceVideoName) + "_" + date + ".AVI";
    }

    /**
     * True when called again within intervalMs of the last call that was not itself too fast.
     */
    public static synchronized boolean isFastDoubleClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // Elapsed realtime ignores clock changes. A too-fast call leaves the time unchanged, so
        // rapid taps are measured from the last accepted one.
        if (lastClickTime >= 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Writes data to dirPath + fileName, making the folder if needed.
     */
    public static boolean byte2File(byte[] data, String dirPath, String fileName) {
        if (data == null) {
            return false;
        }
        File dir = new File(dirPath);
        // An existing folder is reused; false when it cannot be made.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        // Overwrites any file of that name.
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "byte2File " + e.getMessage());
            return false;
        }
    }

    private static String baseName(String name) {
        // Drops any folder part of the device path.
        String base = new File(name).getName();
        int dot = base.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: ".x" stays ".x", "a.b.avi" gives "a.b".
        return dot > 0 ? base.substring(0, dot) : base;
    }
}
