package com.lanlavia.zxufo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts for file names and the recording timer.
 */
public class TimeFormater {

    /** e.g. 20240131_235959; fit for a file name. */
    public static String formatYMD_HMS(long millis) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
    }

    /** mm:ss, or hh:mm:ss from one hour on. */
    public static String secondCount2Time(int seconds) {
        // 3725 gives 01:02:05 and 125 gives 02:05. Hours are not capped: 360000 gives 100:00:00.
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        if (h > 0)
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        return String.format(Locale.US, "%02d:%02d", m, s);
    }
}
