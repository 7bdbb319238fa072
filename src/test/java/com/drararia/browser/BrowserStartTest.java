/*
 * Runs the browser app's startup under Robolectric. It checks that the application object starts
 * its push side, logging under the push tag, and initialises the image loader. It then drives the
 * splash screen through its skip button, its timer, a click on its picture and an early exit, and
 * last exercises the ad library's splash view on its own. Each test starts with TestSupport.reset
 * so state left by other tests does not carry over. splash() builds a fully set-up SplashActivity,
 * and assertBrowserOpenedOnce checks both that BrowserActivity starts and that nothing else starts
 * later.
 */
package com.drararia.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.TestSupport;
import com.drararia.browser.view.BrowserActivity;
import com.velmerix.ad.Ad;
import com.velmerix.adview.AdListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BrowserStartTest {
    private Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theAppStartsPushX5AndItsConfig() throws Exception {
        assertEquals("com.drararia.browser.app.BrowserApp", context.getClass().getName());
        // The push-tagged message may be logged after onCreate returns, so the test polls with
        // TestSupport.await rather than checking at once; the next assertion searches the same
        // log.
        TestSupport.await(() -> logged().contains("View是否初始化完成:false"));
        assertTrue(logged().contains("MyApplication onCreate"));
        assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
    }

    /**
     * Joins every message logged under the push tag into one newline-separated string, so callers
     * can search all of it with contains.
     */
    private static String logged() {
        StringBuilder logged = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("drararia_push")) {
            logged.append(item.msg).append('\n');
        }
        return logged.toString();
    }

    private SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private void assertBrowserOpenedOnce(SplashActivity activity) {
        // The first started activity must be the browser, and the splash must be finishing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Idling the main looper for five seconds lets any pending timer fire; a second started
        // activity would then be queued, so the last check proves the browser opens only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Lays the view out 40 px below its parent's top and returns its first child. */
    private static View layOutBelowTheTop(View view) {
        // Exact specs of 480 by 800 and a layout from 40 to 840 give the view an 800 px height, so
        // a child that fills it should report top 0 and height 800 relative to the view, not to
        // the window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 40, 480, 840);
        return ((ViewGroup) view).getChildAt(0);
    }

    @Test
    public void theSplashOpensTheBrowserOnSkipTimeoutOrClick() {
        SplashActivity skipped = splash();
        // The splash's first content child is the ad view, which is laid out by hand because
        // Robolectric does no real layout pass here.
        View ad = ((ViewGroup) skipped.findViewById(android.R.id.content)).getChildAt(0);
        View picture = layOutBelowTheTop(ad);
        assertEquals(0, picture.getTop());
        assertEquals(800, picture.getHeight());
        // Skipping hides the ad and opens the browser.
        skipped.findViewById(R.id.bt_ad_jump).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertBrowserOpenedOnce(skipped);

        SplashActivity waited = splash();
        // Waiting 3900 ms opens nothing yet, and 200 ms more opens the browser, so the splash
        // timer fires between 3.9 and 4.1 seconds after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(waited).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertBrowserOpenedOnce(waited);

        SplashActivity clicked = splash();
        clicked.findViewById(R.id.fl_ad_splash_bg).performClick();
        assertBrowserOpenedOnce(clicked);

        org.robolectric.android.controller.ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroying the splash before its timer fires must cancel the pending start of the
        // browser.
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("a splash left before its timeout opens nothing", shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void theLibrarySplashAdReportsSkipAndClick() {
        final List<String> calls = new ArrayList<>();
        // The library view is built alone, without SplashActivity, so only this listener sees its
        // skip and click.
        com.velmerix.adview.SplashAd ad = new com.velmerix.adview.SplashAd(context);
        ad.setAdListenner(new AdListener() {
            public void onAdSkip(Ad a) { calls.add("skip"); }
            public void onAdClick(Ad a) { calls.add("click"); }
        });
        View picture = layOutBelowTheTop(ad);
        assertEquals(0, picture.getTop());
        assertEquals(800, picture.getHeight());
        // A click on the background is reported but leaves the ad visible; only the skip button
        // hides it, so the calls end as click, then skip.
        ad.findViewById(R.id.fl_ad_splash_bg).performClick();
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.findViewById(R.id.bt_ad_jump).performClick();
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals("[click, skip]", calls.toString());
    }
}
