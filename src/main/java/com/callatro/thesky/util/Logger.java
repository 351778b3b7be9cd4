/*
 * Static pass-throughs to the debug and error levels of android.util.Log, with the caller's tag
 * kept as given.
 */
package com.callatro.thesky.util;

import android.util.Log;

/**
 * Hands the project's log lines to android.util.Log.
 */
public class Logger {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
