/*
 * Every key-value read and write in the app goes through one private preferences file, and each
 * call looks that file up again. Reads return fixed defaults for missing keys. Writes are applied
 * asynchronously.
 */
package com.lannovan.cmzc.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用唯一的 SharedPreferences 存储
 */
public class SharedPrefs {

    public static final String FILE_NAME = "cmzc_prefs";

    private static SharedPreferences getPrefs(Context context) {
        // Going through the application context means any Activity or Service passed in resolves
        // the same file.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    public static String getString(Context context, String key) {
        // A missing key returns an empty string, not null, so callers test for emptiness rather
        // than null.
        return getPrefs(context).getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getPrefs(context).getBoolean(key, false);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }
}
