/*
 * Runs the main looper's pending work, then tests the condition, sleeping 5 ms between tries until
 * it holds or the real-time deadline passes, which gives background threads such as the loopback
 * server time to answer. The condition is tested once more before the timeout is reported.
 */
package com.lannovan.cmzc.testserver;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Test helper: idles the main looper until a condition holds, bounded by real time. */
public final class Wait {
    private Wait() {}

    public static void until(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // Comparing by subtraction keeps the deadline check right even if nanoTime wraps
            // around.
            if (System.nanoTime() - deadline > 0) throw new AssertionError("condition not met within " + timeoutMs + " ms");
            Thread.sleep(5);
        }
    }

    public static void until(BooleanSupplier cond) throws InterruptedException {
        until(cond, 10_000);
    }
}
