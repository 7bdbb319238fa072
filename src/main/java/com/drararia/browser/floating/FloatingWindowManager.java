package com.drararia.browser.floating;

/**
 * State of the browser's floating window; it is off until something turns it on.
 */
public class FloatingWindowManager {
    private static FloatingWindowManager instance;
    private boolean enabled;

    public static synchronized FloatingWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatingWindowManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
