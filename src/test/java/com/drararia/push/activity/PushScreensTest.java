/*
 * Robolectric tests that drive the push screens (the app detail page, the app list and the web
 * page) against the ReportServer from TestSupport, and check what their views show and which
 * activities they start. Each test starts from setUp, which resets TestSupport and then takes the
 * server and the application. Detail tests go through detail or boundDetail. Error cases switch
 * the server's API to an HTTP failure with failWith and back with failWith(0) before retrying, so
 * the order of those calls matters. The ids, names and counts asserted are those in the server's
 * data for a1 and a2.
 */
package com.drararia.push.activity;

import static com.drararia.TestSupport.await;
import static com.drararia.TestSupport.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.drararia.TestSupport;
import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.AppInfoManager;
import com.drararia.push.util.AppDirs;
import com.drararia.push.view.ScreenShotHorizontalScrollView;
import com.drararia.stubs.ReportServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {
    private ReportServer server;
    private Application context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Looks up a view by id and reads its text. It throws a ClassCastException if the view is not
     * a TextView and a NullPointerException if the id is not in the current layout, which is why
     * the error tests wait on findViewById != null before calling it.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds the detail activity through setup, which takes it through create, start and resume,
     * with the app id in the "dataa1" extra; it returns at once, without waiting for the server's
     * answer to be bound.
     */
    private AppDetailActivity detail(String appId) throws Exception {
        Intent intent = new Intent(context, AppDetailActivity.class).putExtra("dataa1", appId);
        final AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        return activity;
    }

    /**
     * Waits until ll_recommend holds two rows, the number of recommendations a1 has in the
     * server's data; that count is the sign that the detail answer has been bound, so tests that
     * read detail views start here.
     */
    private AppDetailActivity boundDetail() throws Exception {
        final AppDetailActivity activity = detail("a1");
        await(() -> ((LinearLayout) activity.findViewById(R.id.ll_recommend)).getChildCount() == 2);
        return activity;
    }

    @Test
    public void theDetailScreenShowsTheAppFromTheServer() throws Exception {
        AppDetailActivity activity = boundDetail();
        assertEquals("Star Notes", text(activity, R.id.tv_title));
        // Only the end of the size and download line is compared, since it ends with the download
        // count; the rating of 4 and the three screenshots come from the same a1 data.
        assertTrue(text(activity, R.id.tv_size_down_count).endsWith("250次下载"));
        assertEquals(4, ((RatingBar) activity.findViewById(R.id.rb_xing)).getProgress());
        assertTrue(text(activity, R.id.details).startsWith("Star Notes keeps"));
        // The screenshots sit inside the first child of the horizontal scroll view, so they are
        // counted on that inner group.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.introduction_screen_shot_horizontalScrollView)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        LinearLayout recommends = (LinearLayout) activity.findViewById(R.id.ll_recommend);
        assertEquals("Moon Maps", ((TextView) recommends.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Once the data is bound, the loading view must be gone and the button must show the plain
        // download label.
        assertEquals(View.GONE, activity.findViewById(R.id.baseLoadingView).getVisibility());
        assertEquals(context.getString(R.string.drararia_down), text(activity, R.id.bt_down));
    }

    @Test
    public void theDescriptionExpandsAndCollapses() throws Exception {
        AppDetailActivity activity = boundDetail();
        TextView description = (TextView) activity.findViewById(R.id.details);
        View more = activity.findViewById(R.id.drararia_tv_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // Each click on ll_detail toggles the description. The first goes from 4 lines with the
        // "more" label shown to 50 lines with it hidden, and a second click restores both.
        activity.findViewById(R.id.ll_detail).performClick();
        assertEquals(50, description.getMaxLines());
        assertEquals(View.GONE, more.getVisibility());
        activity.findViewById(R.id.ll_detail).performClick();
        assertEquals(4, description.getMaxLines());
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    @Test
    public void aScreenshotOpensTheViewerOnItsPage() throws Exception {
        AppDetailActivity activity = boundDetail();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.introduction_screen_shot_horizontalScrollView)).getChildAt(0);
        // Clicking the third thumbnail (index 2) must open the viewer popup with its pager already
        // on page 2, the same index.
        strip.getChildAt(2).performClick();
        PopupWindow popup = shadowOf(context).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ViewPager pager = (ViewPager) popup.getContentView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        // Runs pending main-looper tasks before the click on view 1002 in the popup, which must
        // close it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        popup.getContentView().findViewById(1002).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void theDownButtonFollowsTheDownloadState() throws Exception {
        // Registers 1000 total, free and available blocks for the download directory with the
        // StatFs shadow, so any free-space lookup on it during the download finds room.
        ShadowStatFs.registerStats(AppDirs.getDownloadDir(context), 1000, 1000, 1000);
        final AppDetailActivity activity = boundDetail();
        // The first click asks for storage permission with request code 7. Granting it on the
        // shadow and passing the same code back to onRequestPermissionsResult lets the download go
        // on until the button reads the finished label.
        activity.findViewById(R.id.bt_down).performClick();
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        await(() -> text(activity, R.id.bt_down).equals(context.getString(R.string.drararia_downfinish)));

        // The screen and the test share this AppInfo, as the cancel step below changes its state.
        // Setting its fields and calling onAppInfoChanged therefore imitates a progress update:
        // state 123 with downSize 1024 must show 50% and a progress of 50.
        AppInfo app = AppInfoManager.getInstance(context).getAppById("a1");
        app.state = 123;
        app.downSize = 1024;
        activity.onAppInfoChanged(app);
        // Runs any UI work that onAppInfoChanged posted to the main looper before the views are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("50%", text(activity, R.id.tv_percentage));
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.pb)).getProgress());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.drararia_bt_cancel_down).getVisibility());
        // Cancelling must bring back the download button and set the shared AppInfo's state to
        // 126.
        activity.findViewById(R.id.drararia_bt_cancel_down).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_down).getVisibility());
        assertEquals(126, app.state);

        // Clears earlier started intents so that getNextStartedActivity below returns the one from
        // this click, not one left from the download steps.
        shadowOf(context).clearNextStartedActivities();
        // With state 127 and a file path, the button must start an intent typed as an Android
        // package archive.
        app.state = 127;
        app.filePath = "/sdcard/a1.apk";
        activity.findViewById(R.id.bt_down).performClick();
        assertEquals("application/vnd.android.package-archive", shadowOf(context).getNextStartedActivity().getType());
        // With state 130, the button must start the package's own activity. The ResolveInfo
        // registered below for a MAIN intent with CATEGORY_INFO in com.example.a1 lets the shadow
        // package manager resolve it to com.example.a1.Main.
        app.state = 130;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage("com.example.a1");
        android.content.pm.ResolveInfo main = new android.content.pm.ResolveInfo();
        main.activityInfo = new android.content.pm.ActivityInfo();
        main.activityInfo.packageName = "com.example.a1";
        main.activityInfo.name = "com.example.a1.Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launch, main);
        activity.findViewById(R.id.bt_down).performClick();
        assertEquals("com.example.a1.Main", shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailErrorsShowTheStatusAndRetryReloads() throws Exception {
        // Without the "dataa1" extra, the screen shows its data error text at once, with the retry
        // button hidden.
        AppDetailActivity empty = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
        assertEquals("数据异常", text(empty, R.id.show_error_text));
        assertEquals(View.GONE, empty.findViewById(R.id.show_error_retry).getVisibility());

        // The server skips ids missing from its data, so "zz" gets an empty app list, and the
        // screen shows the network error text instead.
        AppDetailActivity unknown = detail("zz");
        await(() -> unknown.findViewById(R.id.show_error_text) != null);
        assertEquals("网络不给力，请稍后刷新", text(unknown, R.id.show_error_text));

        // With the API failing with 500, the screen ends on its error view. failWith(0) must come
        // before the retry click, or the reload would fail again.
        server.failWith(500);
        final AppDetailActivity failed = detail("a1");
        await(() -> failed.findViewById(R.id.show_error_text) != null);
        server.failWith(0);
        failed.findViewById(R.id.retry_layout).performClick();
        await(() -> "Star Notes".equals(text(failed, R.id.tv_title)));
        assertEquals(View.GONE, failed.findViewById(R.id.baseErrorView).getVisibility());
    }

    @Test
    public void theAppListShowsOpensAndRefreshesItsRows() throws Exception {
        // Here "dataa1" holds an array of ids rather than one id, and "data3" is an int extra.
        Intent intent = new Intent(context, AppListActivity.class).putExtra("dataa1", new String[]{"a1", "a2"}).putExtra("data3", 7);
        final AppListActivity activity = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_apps);
        await(() -> list.getAdapter() != null);
        // A ListView creates its row views only during layout, so it is measured and laid out at
        // 480 by 800 before its children are counted; without this, getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getChildCount());
        assertEquals("Moon Maps", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // Sets the second item to state 123 and notifies listeners through AppInfoManager. After
        // the looper runs, only row 1 must switch to the downloading label, while row 0 keeps the
        // download label.
        AppInfo second = activity.adapter.getItem(1);
        second.state = 123;
        AppInfoManager.getInstance(context).notifyListeners(second);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.drararia_downloading),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_down)).getText().toString());
        assertEquals(context.getString(R.string.drararia_down),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_down)).getText().toString());

        // Clicking row 1 must open the detail screen for a2, passing its id in the same "dataa1"
        // extra that the detail tests use.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("a2", opened.getStringExtra("dataa1"));
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(activity.isFinishing());

        // With the server failing, the list screen must show the error view and hide its loading
        // view.
        server.failWith(500);
        final AppListActivity failed = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        await(() -> failed.findViewById(R.id.show_error_text) != null);
        assertEquals(View.GONE, failed.findViewById(R.id.baseLoadingView).getVisibility());
    }

    @Test
    public void theWebPageLoadsAnswersChoosersAndHandsOnDownloads() throws Exception {
        // "data3" carries 5, which the pushDownload analytics event below must report as pushId.
        Intent intent = new Intent(context, ActWebview.class)
                .putExtra("webview_url", "http://report-server.example:8089/files/index.html").putExtra("data3", 5);
        ActWebview activity = Robolectric.buildActivity(ActWebview.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("http://report-server.example:8089/files/index.html", shadowOf(webView).getLastLoadedUrl());
        android.webkit.WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Progress reports go straight to the activity's progress bar, and 100 hides it.
        chrome.onProgressChanged(webView, 40);
        assertEquals(40, activity.progressBar.getProgress());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // The file chooser must start an activity for result with request code 4. An OK result
        // with a data URI must reach the callback as a one-element array, and a cancelled one as
        // null.
        chrome.onShowFileChooser(webView, callback, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, chooser.requestCode);
        Uri image = Uri.parse("content://media/image/1");
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen[0]);
        chrome.onShowFileChooser(webView, callback, null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);

        // A download started from the page must be handed on as an ACTION_VIEW intent for the same
        // URL.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://report-server.example:8089/files/a1.apk", "", "", "", 10);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://report-server.example:8089/files/a1.apk", view.getDataString());
        // Flushing the analytics, then waiting for a pushDownload event on the server, checks the
        // report that this download produced.
        com.drararia.analytics.Analytics.flush(context);
        await(() -> !events(server, "pushDownload").isEmpty());
        assertTrue(events(server, "pushDownload").get(0).getString("eventParams").contains("\"pushId\":5"));
    }

    @Test
    public void theDetailLayoutMovesBarAndBackdropOnScroll() throws Exception {
        AppDetailActivity activity = boundDetail();
        // The whole window is measured and laid out at 480 by 800 so that the scroll view and
        // backdrop have real positions before scrolling.
        View root = activity.findViewById(R.id.backdrop_layout).getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View backdrop = activity.findViewById(R.id.backdrop_layout);
        NestedScrollView scroll = (NestedScrollView) activity.findViewById(R.id.scroll_view);
        // The backdrop moves up by half the scroll offset: 100 gives a top of -50, and 40 gives
        // -20.
        scroll.scrollTo(0, 100);
        assertEquals(-50, backdrop.getTop());
        scroll.scrollTo(0, 40);
        assertEquals(-20, backdrop.getTop());
        ((View) scroll.getParent()).layout(0, 50, 480, 850);
        assertEquals(0, scroll.getTop());
        assertEquals(800, scroll.getBottom());
    }

    @Test
    public void theScreenshotStripTellsItsScrollViewWhoTakesTheDrag() {
        final List<Boolean> asked = new ArrayList<>();
        // Records each requestDisallowInterceptTouchEvent call that reaches the scroll view, then
        // passes it on.
        NestedScrollView scroll = new NestedScrollView(context) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                asked.add(disallow);
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        ScreenShotHorizontalScrollView strip = new ScreenShotHorizontalScrollView(context);
        scroll.addView(strip);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state. The first
        // gesture moves 3 across and 1 down, a horizontal drag, so the strip must ask its parent
        // not to intercept (true). The second moves 50 down, a vertical drag, so the strip must
        // hand the drag back (false).
        strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        strip.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 103, 101, 0));
        strip.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        strip.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        // Exactly two entries means the two DOWN events must cause no call on the parent.
        assertEquals("[true, false]", asked.toString());
    }
}
