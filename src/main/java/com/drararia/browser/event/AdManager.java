package com.drararia.browser.event;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the ad views on screen and the ad state they set.
 */
public class AdManager {
    private static AdManager instance;
    private final Set<Object> ads = new HashSet<>();
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void register(Object ad) {
        ads.add(ad);
    }

    public void unregister(Object ad) {
        ads.remove(ad);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }
}
