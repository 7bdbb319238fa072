package com.drararia.browser.ad;

/**
 * Reports how the splash ended, by skip, by timeout or by click.
 */
public interface SplashAdListener {
    void onSkip(AdInfo adInfo);

    void onTimeout(AdInfo adInfo);

    void onAdClick(AdInfo adInfo);
}
