/*
 * Lazily created singleton. On first creation it starts a background KeyLoader thread to fill
 * cachedKeys and copies the floating window enabled flag; refresh re-reads that flag.
 */
package com.drararia.browser.helper;

import android.content.Context;

import com.drararia.browser.floating.FloatingWindowManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class ConfigManager {
    private static final Locale locale = Locale.getDefault();
    private static ConfigManager instance;
    private boolean enabled;
    /**
     * Filled by KeyLoader on its own thread after the constructor returns, so it can still be
     * empty right after getInstance.
     */
    final Set<String> cachedKeys = new HashSet();

    private ConfigManager(Context context) {
        if (cachedKeys.isEmpty()) {
            loadKeys(context);
        }
        enabled = FloatingWindowManager.getInstance().isEnabled();
    }

    /**
     * The context is used only on the first call; later calls ignore it.
     */
    public static ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public void refresh() {
        this.enabled = FloatingWindowManager.getInstance().isEnabled();
    }

    private void loadKeys(Context context) {
        // Returns at once; loading continues on the new thread.
        new Thread(new KeyLoader(this, context)).start();
    }
}
