/*
 * Converts dp to pixels and reads the screen width from the display metrics.
 */
package com.lannovan.cmzc.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 1.55 gives 15.5
        // plus 0.5, which becomes 16.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
