/*
 * Delayed task that SplashAd posts when attached; when it runs, it reports a timeout with the
 * view's adInfo to the listener, if one is set.
 */
package com.drararia.browser.ad;

class SkipTimerRunnable implements Runnable {
    final SplashAd splashAd;

    SkipTimerRunnable(SplashAd splashAd) {
        this.splashAd = splashAd;
    }

    @Override
    public void run() {
        if (this.splashAd.listener != null) {
            this.splashAd.listener.onTimeout(this.splashAd.adInfo);
        }
    }
}
