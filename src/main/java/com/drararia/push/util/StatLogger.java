/*
 * Writes debug lines to logcat under one tag. In log, prefixing "" makes a null message print as
 * the text null.
 */
package com.drararia.push.util;

import android.util.Log;

public class StatLogger {
    private static final String TAG = "drararia_push";

    public static void log(String message) {
        Log.d(TAG, "" + message);
    }

    public static void logEvent(String event) {
        Log.d(TAG, "event: " + event);
    }
}
