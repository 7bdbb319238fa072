package com.drararia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.drararia.browser.SplashActivity;
import com.drararia.browser.view.BrowserActivity;
import com.tencent.smtt.sdk.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start, not a test: the Application from the manifest, the launcher's
 * splash until it times out, then the browser it opens, given the url as a VIEW intent would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void start() throws Exception {
        ReportServer server = ReportServer.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        next.setAction(Intent.ACTION_VIEW).setData(Uri.parse(System.getProperty("start.url")));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1000);
        WebView webView = (WebView) browser.findViewById(com.drararia.browser.R.id.webview);
        System.out.println("== Screen: " + browser.getClass().getName() + " showing " + webView.getUrl());
        System.out.println("== Server received " + server.all().size() + " posts");
        for (String[] post : server.all()) {
            System.out.println("== Server received " + post[0] + ": " + post[1]);
        }
    }
}
