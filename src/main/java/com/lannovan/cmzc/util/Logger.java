/*
 * Thin wrappers that pass a tag and a message straight to Android's debug and error log levels.
 */
package com.lannovan.cmzc.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
