/*
 * Checks TimeFormater's record timer text, in minutes under an hour and with hours from 3600
 * seconds, and that photo timestamps are digits only.
 */
package com.lanlavia.zxufo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeFormaterTest {

    @Test
    public void recordTimerShowsMinutesThenHours() {
        assertEquals("00:00", TimeFormater.secondCount2Time(0));
        assertEquals("01:05", TimeFormater.secondCount2Time(65));
        assertEquals("59:59", TimeFormater.secondCount2Time(3599));
        // 3725 seconds is 1 hour, 2 minutes and 5 seconds.
        assertEquals("01:02:05", TimeFormater.secondCount2Time(3725));
    }

    @Test
    public void photoTimeIsFitForAFileName() {
        String time = TimeFormater.formatYMD_HMS(System.currentTimeMillis());
        // Eight digits, an underscore, then six digits, with no spaces or colons.
        assertTrue(time, time.matches("\\d{8}_\\d{6}"));
    }
}
