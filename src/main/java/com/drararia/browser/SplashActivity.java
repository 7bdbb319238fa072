package com.drararia.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drararia.browser.ad.AdInfo;
import com.drararia.browser.ad.SplashAd;
import com.drararia.browser.ad.SplashAdListener;
import com.drararia.browser.view.BrowserActivity;

/**
 * The launcher: shows the splash ad, then opens the browser once, however the ad ends.
 */
public class SplashActivity extends Activity implements SplashAdListener {
    private boolean browserOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashAd splashAd = new SplashAd(this);
        splashAd.setAdListenner(this);
        setContentView(splashAd);
    }

    @Override
    public void onSkip(AdInfo adInfo) {
        openBrowser();
    }

    @Override
    public void onTimeout(AdInfo adInfo) {
        openBrowser();
    }

    @Override
    public void onAdClick(AdInfo adInfo) {
        openBrowser();
    }

    private void openBrowser() {
        if (!browserOpened) {
            browserOpened = true;
            startActivity(new Intent(this, BrowserActivity.class));
            finish();
        }
    }
}
