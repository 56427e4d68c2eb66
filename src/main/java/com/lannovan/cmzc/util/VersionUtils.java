/*
 * Reads the app's version name and compares dotted version strings segment by segment.
 */
package com.lannovan.cmzc.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本名与版本比较
 */
public class VersionUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is returned if the package lookup fails.
            return "";
        }
    }

    /**
     * 按点分的各段数字比较，server 比 current 新时返回 true
     */
    public static boolean isNewerVersion(String current, String server) {
        String[] currentParts = current.split("\\.");
        String[] serverParts = server.split("\\.");
        // The loop runs to the longer length and treats missing segments as 0, so "1.2" and
        // "1.2.0" are equal and the result is false.
        for (int i = 0; i < Math.max(currentParts.length, serverParts.length); i++) {
            int c = i < currentParts.length ? toInt(currentParts[i]) : 0;
            int s = i < serverParts.length ? toInt(serverParts[i]) : 0;
            if (s != c) {
                // The first differing segment decides, compared as numbers, so "1.2" against
                // "1.10" is true because 10 > 2.
                return s > c;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // A segment that is not a plain integer after trimming, such as "2-beta", counts as 0.
            return 0;
        }
    }
}
