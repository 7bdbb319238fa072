package com.drararia.browser.helper;

import android.content.Context;
import android.view.ViewGroup;

import com.drararia.browser.SplashActivity;

/**
 * Both overloads currently return without doing anything.
 */
public class PageLoader {
    public static void load(Context context, String url, ViewGroup viewGroup) {
    }

    public static void load(final SplashActivity splashActivity, final String url, final ViewGroup viewGroup) {
    }
}
