package com.jieli.stream.dv.running2.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats of the V2 screens.
 */
public class TimeFormate {
    /**
     * Locale.US keeps the digits ASCII whatever the phone's language.
     */
    public static final SimpleDateFormat yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
}
