/*
 * Forwards to android.util.Log at three levels; log() writes at warning level, not debug.
 */
package com.dallavan.weather.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void log(String tag, String message) {
        Log.w(tag, message);
    }
}
