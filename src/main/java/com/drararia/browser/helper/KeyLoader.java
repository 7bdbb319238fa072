package com.drararia.browser.helper;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

/**
 * Loads the app's config keys, kept in its preferences, into ConfigManager's cache.
 */
class KeyLoader implements Runnable {
    static final String PREFS = "browser_config";
    final ConfigManager manager;
    final Context context;

    KeyLoader(ConfigManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {
        Set<String> keys = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getStringSet("keys", Collections.<String>emptySet());
        synchronized (manager.cachedKeys) {
            manager.cachedKeys.addAll(keys);
        }
    }
}
