package com.lanlavia.zxufo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for work on other threads while running the paused main looper, as the tests need. */
public final class Poll {
    private Poll() {
    }

    /**
     * Polls condition until it holds, failing after timeoutMs; between polls the main looper runs
     * what is due (step null) or moves its clock on by step.
     */
    public static void until(long timeoutMs, Duration step, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so a condition that already holds returns at once.
            // The timeout is checked only after a failed poll.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (step == null) {
                // idle runs only tasks already due. idleFor also moves the paused clock, so
                // delayed posts run too.
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            try {
                // The real 20 ms pause gives the socket and worker threads time to deliver.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
