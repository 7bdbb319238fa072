/*
 * Creates a Tencent X5 WebView, adds it to a ViewGroup filling the parent, and starts loading a
 * url; the SplashActivity overload forwards to the Context version.
 */
package com.drararia.browser.helper;

import android.content.Context;
import android.view.ViewGroup;

import com.drararia.browser.SplashActivity;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows a url in a new WebView added to the given group.
 */
public class PageLoader {
    public static void load(Context context, String url, ViewGroup viewGroup) {
        WebView webView = new WebView(context);
        // Each call adds another WebView; earlier ones stay in the group.
        viewGroup.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        webView.loadUrl(url);
    }

    public static void load(final SplashActivity splashActivity, final String url, final ViewGroup viewGroup) {
        // The cast selects the Context overload; without it, the call would resolve to this method
        // again and recurse.
        load((Context) splashActivity, url, viewGroup);
    }
}
