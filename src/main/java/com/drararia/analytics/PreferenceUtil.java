package com.drararia.analytics;

import android.content.Context;

/**
 * The module's settings, kept in its own SharedPreferences file.
 */
public class PreferenceUtil {
    private static final String NAME = "drararia_analytics";

    /**
     * Stored events are dropped once their failed posts exceed this count.
     */
    public static int maxRetry = 3;

    private static boolean debug = false;

    public static boolean isDebug() {
        return debug;
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
