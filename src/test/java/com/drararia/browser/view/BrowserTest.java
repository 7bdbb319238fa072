/*
 * Drives BrowserActivity under Robolectric, opened with a VIEW intent for a test page, and works
 * through the platform WebView underneath the engine's WebView by way of its Robolectric shadow.
 * The tests feed the shadow's chrome and view clients progress, page-finished events and script
 * results, and they answer the activity's SSL, HTTP-auth, form-resubmission and geolocation
 * dialogs with their buttons. They also drag the BackView edge to go back and use the options menu
 * and UrlHandler. The platform WebView keeps no history, so visited() records entries itself,
 * which gives the activity's back handling a page to return to.
 */
package com.drararia.browser.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.drararia.TestSupport;
import com.drararia.browser.R;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * PAGE is the URL the launching intent carries; PAGE2 serves as a second page in history and
     * as a URL to load.
     */
    private static final String PAGE = "http://report-server.example:8089/files/index.html";
    private static final String PAGE2 = "http://report-server.example:8089/files/page2.html";
    private BrowserActivity activity;
    private WebView webView;
    private ShadowWebView system;
    /**
     * Handlers made in the tests append to calls, so each test can check which handlers ran and in
     * what order.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        activity = Robolectric.buildActivity(BrowserActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE))).setup().get();
        webView = activity.webView;
        // getView returns the platform WebView underneath, whose shadow records loads, clients,
        // back calls and evaluated scripts.
        system = shadowOf((android.webkit.WebView) webView.getView());
    }

    /** The host's WebView records loads but keeps no history: answer for the engine. */
    private void visited(String url) {
        // On the first visit the history is empty, so the page loaded at start is pushed first;
        // the new URL follows, leaving two entries and a page to go back to.
        if (webView.copyBackForwardList().getSize() == 0) {
            system.pushEntryToHistory(system.getLastLoadedUrl());
        }
        webView.loadUrl(url);
        system.pushEntryToHistory(url);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses a button on the most recent dialog, then idles the main looper so its listener runs
     * before the next step.
     */
    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void aViewIntentOpensItsUrlWithProgressTitleAndBack() throws Exception {
        assertEquals(PAGE, webView.getUrl());
        AnimatedProgressBar bar = (AnimatedProgressBar) activity.findViewById(R.id.progress_bar);
        system.getWebChromeClient().onProgressChanged((android.webkit.WebView) webView.getView(), 30);
        // A progress of 30 shows the bar with that value; at 100 its hide animation is forced to
        // its end by starting it at 0 and sampling it at 1000 ms, after which the bar is gone.
        assertEquals(30, bar.progress);
        assertEquals(View.VISIBLE, bar.getVisibility());
        system.getWebChromeClient().onProgressChanged((android.webkit.WebView) webView.getView(), 100);
        bar.getAnimation().setStartTime(0);
        bar.getAnimation().getTransformation(1000, new android.view.animation.Transformation());
        assertEquals(View.GONE, bar.getVisibility());

        // Once a page finishes, the activity evaluates script, and the JSON-quoted string fed back
        // to that callback becomes the title without its quotes.
        system.getWebViewClient().onPageFinished((android.webkit.WebView) webView.getView(), PAGE);
        idle();
        system.getLastEvaluatedJavascriptCallback().onReceiveValue("\"Hello\"");
        assertEquals("Hello", activity.getTitle().toString());

        visited(PAGE2);
        // With history present, Back makes the WebView go back once and does not finish the
        // activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, system.getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePushAdActionOpensData1ElseTheHomePage() {
        // urlOf takes data1 from the ad action and falls back to HOME_PAGE both for other actions
        // and for the ad action without data1.
        assertEquals(PAGE2, BrowserActivity.urlOf(new Intent("com.drararia.browser.AdActivity").putExtra("data1", PAGE2)));
        assertEquals(BrowserActivity.HOME_PAGE, BrowserActivity.urlOf(new Intent(Intent.ACTION_MAIN)));
        assertEquals(BrowserActivity.HOME_PAGE, BrowserActivity.urlOf(new Intent("com.drararia.browser.AdActivity")));
    }

    @Test
    public void sslAndHttpAuthPrompts() {
        BrowserActivity.BrowserClient client = activity.new BrowserClient();
        SslErrorHandler ssl = new SslErrorHandler() {
            public void proceed() { calls.add("proceed"); }
            public void cancel() { calls.add("cancel"); }
        };
        // The positive button proceeds and the negative cancels; the handler records each in turn.
        client.onReceivedSslError(webView, ssl, null);
        click(DialogInterface.BUTTON_POSITIVE);
        client.onReceivedSslError(webView, ssl, null);
        click(DialogInterface.BUTTON_NEGATIVE);

        HttpAuthHandler auth = new HttpAuthHandler() {
            public void proceed(String user, String password) { calls.add(user + "/" + password); }
            public void cancel() { calls.add("auth cancel"); }
            public boolean useHttpAuthUsernamePassword() { return false; }
        };
        client.onReceivedHttpAuthRequest(webView, auth, "host", "realm");
        // The dialog's view holds the user field first and the password field second; the spaces
        // around both values are trimmed before proceed, giving bob/pw.
        ViewGroup fields = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) fields.getChildAt(0)).setText("  bob ");
        ((EditText) fields.getChildAt(1)).setText(" pw ");
        click(DialogInterface.BUTTON_POSITIVE);
        client.onReceivedHttpAuthRequest(webView, auth, "host", "realm");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[proceed, cancel, bob/pw, auth cancel]", calls.toString());
    }

    @Test
    public void formResubmissionGeolocationAndScale() {
        BrowserActivity.BrowserClient client = activity.new BrowserClient();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { calls.add("message " + msg.what); }
        };
        // The positive button sends the resend message, what 2, and the negative sends the
        // don't-resend one, what 1, as the recorded order of message 2 then message 1 shows.
        client.onFormResubmission(webView, handler.obtainMessage(1), handler.obtainMessage(2));
        click(DialogInterface.BUTTON_POSITIVE);
        client.onFormResubmission(webView, handler.obtainMessage(1), handler.obtainMessage(2));
        click(DialogInterface.BUTTON_NEGATIVE);

        BrowserActivity.PermissionHost host = activity.new PermissionHost();
        GeolocationPermissionsCallback geo = (origin, allow, retain) -> calls.add(origin + " " + allow + " " + retain);
        // Allow and deny both pass retain as true, so the choice is kept either way.
        host.onGeolocationPermissionsShowPrompt("http://maps", geo);
        click(DialogInterface.BUTTON_POSITIVE);
        host.onGeolocationPermissionsShowPrompt("http://maps", geo);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[message 2, message 1, http://maps true true, http://maps false true]", calls.toString());

        // Two scale changes close together set scaling; after 200 ms of idling it clears, and
        // pageScale holds 1.5, not the latest new scale of 2.
        client.onScaleChanged(webView, 1f, 1.5f);
        client.onScaleChanged(webView, 1.5f, 2f);
        assertTrue(client.scaling);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1.5f, client.pageScale, 0);
        assertFalse(client.scaling);
    }

    private void touch(View view, int action, float x) {
        // Builds a single-pointer event at the given x and a fixed y of 100, dispatches it
        // straight to the view and recycles it.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drag(BackView back, float from, float to) {
        // Down, a move a quarter of the way, a move to the end and up; then 500 ms of idling,
        // computeScroll and a final idle let any settle animation finish.
        touch(back, MotionEvent.ACTION_DOWN, from);
        touch(back, MotionEvent.ACTION_MOVE, from + (to - from) / 4);
        touch(back, MotionEvent.ACTION_MOVE, to);
        touch(back, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        back.computeScroll();
        idle();
    }

    @Test
    public void edgeDragsGoBackPastHalfAPageAndSettleBackOtherwise() {
        BackView back = (BackView) activity.findViewById(R.id.back_view);
        View content = activity.findViewById(R.id.refresh_layout);
        int width = back.getWidth();
        assertTrue(width > 0);
        // With no history, a drag from 2 px to 90% of the width neither moves the content nor goes
        // back.
        drag(back, 2, width * 0.9f);
        assertEquals("no history: the edge is locked", 0, content.getLeft());
        assertEquals(0, system.getGoBackInvocations());

        touch(back, MotionEvent.ACTION_DOWN, 100);
        touch(back, MotionEvent.ACTION_UP, 100);
        visited(PAGE2);
        // A drag to 30% of the width is less than half a page, so the content settles back to 0
        // with no back call, while BackView's first child holds the image of the former page.
        drag(back, 2, width * 0.3f);
        assertEquals(0, system.getGoBackInvocations());
        assertEquals(0, content.getLeft());
        assertNotNull("the former page's screenshot beside the content", ((ImageView) back.getChildAt(0)).getDrawable());

        // A drag to 90% passes half the width, so the WebView goes back once and the content
        // returns to left 0 afterwards.
        drag(back, 2, width * 0.9f);
        assertEquals(1, system.getGoBackInvocations());
        assertEquals("settled, then laid back in its slot", 0, content.getLeft());
    }

    @Test
    public void menuActionsAndNewWindows() {
        // Menu item 3 sets a user agent containing X11; item 4 toggles the fullscreen window flag
        // on and then off again.
        shadowOf(activity).clickMenuItem(3);
        assertTrue(webView.getSettings().getUserAgentString().contains("X11"));
        shadowOf(activity).clickMenuItem(4);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        shadowOf(activity).clickMenuItem(4);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Item 7 opens a dialog, and confirming it starts a chooser whose wrapped SEND intent has
        // text ending with the current page URL.
        shadowOf(activity).clickMenuItem(7);
        click(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(PAGE));

        // A message to UrlHandler with a url in its data bundle loads that URL in the activity's
        // WebView once the main looper runs.
        Message link = new com.drararia.browser.helper.UrlHandler(activity).obtainMessage();
        Bundle data = new Bundle();
        data.putString("url", PAGE2);
        link.setData(data);
        link.sendToTarget();
        idle();
        assertEquals(PAGE2, webView.getUrl());
    }
}
