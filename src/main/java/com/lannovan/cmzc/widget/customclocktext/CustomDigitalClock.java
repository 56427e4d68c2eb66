/*
 * Counts down to an end time by posting a Runnable to itself every second. Each tick recomputes
 * the remaining time from the clock, so delays do not add up.
 */
package com.lannovan.cmzc.widget.customclocktext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Countdown to an end time, updated every second: "剩余D天HH:MM:SS", then "已结束".
 */
public class CustomDigitalClock extends TextView {

    private long endTime;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long remaining = endTime - System.currentTimeMillis();
            setText(formatRemaining(remaining));
            if (remaining > 0) {
                // The reposting stops once the end is reached, leaving "已结束" on screen.
                postDelayed(this, 1000);
            }
        }
    };

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endMillis) {
        endTime = endMillis;
        // Pending ticks are removed first so that calling this again does not start a second loop,
        // and the immediate run shows the text without waiting a second.
        removeCallbacks(ticker);
        ticker.run();
    }

    static String formatRemaining(long millis) {
        if (millis <= 0) {
            return "已结束";
        }
        long seconds = millis / 1000;
        // Example: 90,061,000 ms is 90,061 s, which gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1
        // minute and 1 second, so "剩余1天01:01:01".
        return String.format(Locale.CHINA, "剩余%d天%02d:%02d:%02d",
                seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
    }
}
