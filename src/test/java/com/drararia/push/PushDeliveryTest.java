/*
 * Tests the push side end to end under Robolectric against the report server from
 * TestSupport.server. MyPushIntentService turns a custom push message into a notification, whose
 * tap and delete intents are then used, and CustomPushLauncher chooses where a push leads.
 * DownloadManager fetches an offered app into AppDirs' download directory and records it in
 * AppInfoDb, and the package receivers track installs and removals. Reports are checked by polling
 * events(server, name) with await because they are sent off the main thread. A listener on
 * AppInfoManager collects each state change into states, a copy-on-write list since downloads
 * report from other threads.
 */
package com.drararia.push;

import static com.drararia.TestSupport.await;
import static com.drararia.TestSupport.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.TestSupport;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.push.activity.ActWebview;
import com.drararia.push.activity.AppDetailActivity;
import com.drararia.push.activity.AppListActivity;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.AppInfoManager;
import com.drararia.push.launch.CustomPushLauncher;
import com.drararia.push.listener.AppInfoListener;
import com.drararia.push.listener.DownloadManager;
import com.drararia.push.service.MyPushIntentService;
import com.drararia.push.util.AppDirs;
import com.drararia.stubs.ReportServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {
    private static final String FILES = "http://report-server.example:8089/files/";
    private ReportServer server;
    private Application context;
    private NotificationManager notifications;
    private final List<Integer> states = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String body(JSONArray appIds) throws Exception {
        return body(7, appIds);
    }

    /**
     * Builds a custom push message whose body.custom object holds the pushId, the title and text,
     * both icon URLs on the server, a web URL and the array of app ids.
     */
    private static String body(int pushId, JSONArray appIds) throws Exception {
        JSONObject custom = new JSONObject().put("pushId", pushId).put("title", "New apps").put("text", "Two apps for you")
                .put("ticke", "apps").put("icon", FILES + "icon.png").put("bigIcon", FILES + "big.png")
                .put("webUrl", "http://report-server.example:8089/files/index.html").put("appId", appIds);
        return new JSONObject().put("msg_id", "m1").put("display_type", "custom")
                .put("body", new JSONObject().put("custom", custom)).toString();
    }

    /**
     * Creates the service and hands it the message as the body extra. The return value is always
     * looked up under id 7, the default pushId, whatever push was delivered.
     */
    private Notification deliver(String body) throws Exception {
        MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class).create().get();
        service.onMessage(service, new Intent().putExtra("body", body));
        return shadowOf(notifications).getNotification(7);
    }

    @Test
    public void aCustomPushPostsItsNotificationAndIsReported() throws Exception {
        Notification notification = deliver(body(new JSONArray().put("a1").put("a2")));
        FrameLayout parent = new FrameLayout(context);
        // Inflating the custom content view shows the push's title and text and a loaded large
        // icon; the big view shows the big icon.
        android.view.View view = notification.contentView.apply(context, parent);
        assertEquals("New apps", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Two apps for you", ((TextView) view.findViewById(R.id.notification_text)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.notification_large_icon)).getDrawable());
        android.view.View big = notification.bigContentView.apply(context, parent);
        assertNotNull(((ImageView) big.findViewById(R.id.iv_bigicon)).getDrawable());
        await(() -> !events(server, "pushArrivaled").isEmpty());
        // The arrival report carries the pushId inside eventParams, a JSON string that is parsed a
        // second time.
        assertEquals(7, new JSONObject(events(server, "pushArrivaled").get(0).getString("eventParams")).getInt("pushId"));

        notifications.cancelAll();
        // A message of display_type notification with no custom body posts nothing under id 7.
        assertNull(deliver(new JSONObject().put("display_type", "notification").toString()));
    }

    @Test
    public void tappingOpensTheAppListAndDismissingIsReported() throws Exception {
        Notification notification = deliver(body(new JSONArray().put("a1").put("a2")));
        // A second push with pushId 8 gets its own notification under id 8, beside the first one.
        deliver(body(8, new JSONArray().put("n1")));
        assertNotNull(shadowOf(notifications).getNotification(8));
        notification.contentIntent.send(); // a newer push keeps the older one's intents alive
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), started.getComponent().getClassName());
        // The tap opens AppListActivity with both app ids and pushId 7, and clears notification 7.
        assertArrayEquals(new String[]{"a1", "a2"}, started.getStringArrayExtra("dataa1"));
        assertEquals(7, started.getIntExtra("data3", 0));
        assertNull(shadowOf(notifications).getNotification(7));
        await(() -> !events(server, "pushClick").isEmpty());

        // Sending the delete intent reports a dismissal.
        notification.deleteIntent.send();
        await(() -> !events(server, "pushDismissed").isEmpty());
    }

    @Test
    public void thePushTargetFollowsItsAppIds() throws Exception {
        // One app id opens its detail screen; an empty id array falls back to the ad action,
        // carrying the web URL as data1.
        CustomPushLauncher.launchFromJson(context, body(new JSONArray().put("a1")));
        Intent detail = shadowOf(context).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("a1", detail.getStringExtra("dataa1"));

        CustomPushLauncher.launchFromJson(context, body(new JSONArray()));
        Intent ad = shadowOf(context).getNextStartedActivity();
        assertEquals("com.drararia.browser.AdActivity", ad.getAction());
        assertEquals("http://report-server.example:8089/files/index.html", ad.getStringExtra("data1"));

        // With activity checking on and BrowserActivity's intent filter removed, the ad action
        // resolves to nothing, so the launcher opens ActWebview with the URL instead.
        shadowOf(context).checkActivities(true);
        shadowOf(context.getPackageManager()).clearIntentFilterForActivity(
                new android.content.ComponentName(context, "com.drararia.browser.view.BrowserActivity"));
        CustomPushLauncher.launchFromJson(context, body(new JSONArray()));
        Intent web = shadowOf(context).getNextStartedActivity();
        assertEquals(ActWebview.class.getName(), web.getComponent().getClassName());
        assertEquals("http://report-server.example:8089/files/index.html", web.getStringExtra("webview_url"));
    }

    /**
     * An offered app for pushId 7 with size 2048 and state 126, plus a checksum and a download URL
     * on the server.
     */
    private AppInfo offered(String appId) {
        AppInfo app = new AppInfo();
        app.appId = appId;
        app.title = "Star Notes";
        app.packageName = "com.example.a1";
        app.size = 2048;
        app.state = 126;
        app.pushId = 7;
        app.md5 = "3dc5470ef94bde4ee89c77af368b6269";
        app.downloadUrl = FILES + "a1.apk";
        return app;
    }

    private void listen() {
        AppInfoManager.getInstance(context).addListener(new AppInfoListener() {
            public void onAppInfoChanged(AppInfo appInfo) {
                states.add(appInfo.state);
            }
        });
    }

    @Test
    public void aDownloadIsStoredInstalledAndReported() throws Exception {
        // StatFs is given 1000 blocks, all free, for the download directory so the space check
        // passes; without it the download fails at once, as the next test shows.
        ShadowStatFs.registerStats(AppDirs.getDownloadDir(context), 1000, 1000, 1000);
        listen();
        AppInfo app = offered("a1");
        DownloadManager.getInstance(context).download(app);
        // The second call for the same app, made while it is still queued, must not fetch it
        // again.
        DownloadManager.getInstance(context).download(app);
        await(() -> states.contains(127));
        // The first reported state is 123, and 127 comes right after the last 123, so no other
        // state lies between them.
        assertEquals(123, (int) states.get(0));
        assertEquals(1, states.indexOf(127) - states.lastIndexOf(123));
        assertEquals(new File(AppDirs.getDownloadDir(context), "a1.apk").getPath(), app.filePath);
        assertTrue(new File(app.filePath).isFile());
        // Exactly one database row exists for the package at state 127.
        List<AppInfo> rows = AppInfoDb.getInstance(context).findAppInfoByPackageAndState(127, AppInfo.class, "com.example.a1");
        assertEquals(1, rows.size());
        // After storing the file, the manager starts an install intent for it with the
        // package-archive MIME type; it may come a moment later, hence await.
        await(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(app.filePath)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Thread.sleep(300);
        // After 300 ms, 127 still occurs once, because the indices of its first and last
        // occurrences are the same.
        assertEquals("a queued app is not downloaded twice", 1, states.lastIndexOf(127) - states.indexOf(127) + 1);
        assertEquals(1, rows.size());
        // Flushing analytics sends the queued download report.
        com.drararia.analytics.Analytics.flush(context);
        await(() -> !events(server, "pushDownload").isEmpty());
    }

    @Test
    public void downloadFailuresAndCancel() throws Exception {
        listen();
        AppInfo app = offered("a1");
        // With no StatFs stats registered, the app reaches 128 before download returns and no file
        // is written.
        DownloadManager.getInstance(context).download(app);
        assertEquals("no room as StatFs reports it", 128, app.state);
        assertFalse(new File(AppDirs.getDownloadDir(context), "a1.apk").exists());

        ShadowStatFs.registerStats(AppDirs.getDownloadDir(context), 1000, 1000, 1000);
        AppInfo missing = offered("a3");
        missing.downloadUrl = FILES + "missing.apk";
        // A URL the server does not have also ends at 128, but only later, on another thread.
        DownloadManager.getInstance(context).download(missing);
        await(() -> missing.state == 128);

        // Cancelling puts the app back to 126 and tells the listeners, so 126 is the last state
        // they saw.
        DownloadManager.getInstance(context).cancel(app);
        assertEquals(126, app.state);
        assertEquals(126, (int) states.get(states.size() - 1));
    }

    /** The system's broadcast, which an app may not send itself, to the receivers the manifest names. */
    private void packageChanged(String action, String packageName) {
        packageChanged(new Intent(action, Uri.parse("package:" + packageName)));
    }

    private void packageChanged(Intent intent) {
        // Calls onReceive directly, on the calling thread, on each receiver that Robolectric
        // reports for the intent.
        for (android.content.BroadcastReceiver receiver : shadowOf(context).getReceiversForIntent(intent)) {
            receiver.onReceive(context, intent);
        }
    }

    /**
     * Registers a package with the shadow package manager, with sourceDir pointing at the given
     * file.
     */
    private void installed(String packageName, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = sourceDir;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void installsAndRemovalsAreTracked() throws Exception {
        ShadowStatFs.registerStats(AppDirs.getDownloadDir(context), 1000, 1000, 1000);
        listen();
        AppInfo app = offered("a1");
        DownloadManager.getInstance(context).download(app);
        await(() -> states.contains(127));

        // Installing a package whose sourceDir is the downloaded file and then broadcasting the
        // add moves the app to 130, with one database row.
        installed("com.example.a1", app.filePath);
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.a1");
        assertEquals(130, (int) states.get(states.size() - 1));
        AppInfoDb db = AppInfoDb.getInstance(context);
        assertEquals(1, db.findAppInfoByPackageAndState(130, AppInfo.class, "com.example.a1").size());

        // A removal flagged with EXTRA_REPLACING keeps the row.
        packageChanged(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.a1")).putExtra(Intent.EXTRA_REPLACING, true));
        assertEquals("an update is no uninstall", 1, db.findAppInfoByPackageAndState(130, AppInfo.class, "com.example.a1").size());

        // Next comes an install from an unrelated file, then a real removal that deletes the row,
        // and then a removal of a package that was never offered.
        installed("com.example.other", new File("stubs/files/icon.png").getAbsolutePath());
        packageChanged(Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.a1");
        assertNull(db.findAppInfoByPackageAndState(130, AppInfo.class, "com.example.a1"));
        packageChanged(Intent.ACTION_PACKAGE_REMOVED, "com.example.gone");
        // each receive flushes, so an event may be posted more than once
        await(() -> !events(server, "userUninstall").isEmpty());
        // Only userUninstall is awaited; by then the other three reports are expected to have been
        // sent already.
        for (String event : new String[]{"pushInstall", "userInstall", "pushUninstall"}) {
            assertFalse(event, events(server, event).isEmpty());
        }
    }
}
