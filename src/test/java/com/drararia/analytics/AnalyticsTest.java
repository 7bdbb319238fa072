/*
 * Robolectric tests of the analytics layer against a local ReportServer. They cover event batching
 * into customEvents posts, retry counting on failed posts, activity and device token reports, the
 * app_info table, file downloads through HttpClient, and device facts read from the manifest. Each
 * test starts from reset singletons and a cleared server, so state from an earlier test can't leak
 * in. Work done off the main thread is waited for with TestSupport.await, which idles the main
 * looper between checks.
 */
package com.drararia.analytics;

import static com.drararia.TestSupport.await;
import static com.drararia.TestSupport.events;
import static org.junit.Assert.*;

import android.content.Context;

import com.drararia.TestSupport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.db.ReportDb;
import com.drararia.analytics.http.HttpClient;
import com.drararia.analytics.http.ProgressListener;
import com.drararia.analytics.util.AppMetaData;
import com.drararia.analytics.util.DeviceInfo;
import com.drararia.push.bean.AppInfo;
import com.drararia.stubs.ReportServer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private ReportServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Reset comes first, so the server and context below are not tied to singletons left over
        // from an earlier test.
        TestSupport.reset();
        server = TestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Unsent events are the ones in state 0. The tests rely on findEventByState returning null,
     * not an empty list, once none remain.
     */
    private List<ReportEvent> stored() {
        return ReportDb.getInstance(context).findEventByState(0, ReportEvent.class);
    }

    /**
     * Four events across two back-to-back flushes must reach the server as one customEvents post;
     * the second flush must not send them again. The wait ends when that post has arrived and the
     * stored queue is empty. The extra 300 ms sleep gives a duplicate post time to appear before
     * counting. With no cached uuid, one deviceReport post is made first, and the uuid it stores
     * is the one sent with the events.
     */
    @Test
    public void eventsReachTheServerUnderTheDeviceUuid() throws Exception {
        Analytics.onEvent(context, "open", Collections.<String, Object>singletonMap("pushId", 7));
        Analytics.onEvent(context, "open", Collections.<String, Object>singletonMap("pushId", 8));
        Analytics.onEvent(context, "close", null);
        // Plus, ampersand and percent would be changed by naive form encoding; the last assert
        // checks that they arrive unchanged.
        Analytics.onEvent(context, "share", Collections.<String, Object>singletonMap("text", "1+1 & 100%"));
        Analytics.flush(context);
        Analytics.flush(context);
        await(() -> server.received("customEvents").size() == 1 && stored() == null);
        Thread.sleep(300);
        assertEquals("flushes do not run side by side", 1, server.received("customEvents").size());

        String uuid = PreferenceUtil.getString(context, "uuid");
        assertFalse(uuid.isEmpty());
        assertEquals(1, server.received("deviceReport").size());
        JSONObject post = new JSONObject(server.received("customEvents").get(0));
        assertEquals(uuid, post.getString("uuid"));
        assertEquals(4, post.getJSONArray("events").length());
        assertEquals(2, events(server, "open").size());
        // Order is kept: the second open event, pushId 8, is at index 1.
        assertEquals(8, new JSONObject(events(server, "open").get(1).getString("eventParams")).getInt("pushId"));
        assertEquals("1+1 & 100%", new JSONObject(events(server, "share").get(0).getString("eventParams")).getString("text"));
    }

    /**
     * Seeding a uuid skips device registration, so deviceReport must stay empty. With the server
     * answering 500, each flush adds one to the stored event's errorCount; if maxRetry were 3, the
     * counts would go 1, 2, 3 and the fourth flush would drop the event.
     */
    @Test
    public void failedPostsAreRetriedUpToMaxRetryThenDropped() throws Exception {
        PreferenceUtil.putString(context, "uuid", "u-1");
        server.failWith(500);
        Analytics.onEvent(context, "open", null);
        for (int attempt = 1; attempt <= PreferenceUtil.maxRetry; attempt++) {
            // A final copy of the loop counter, because the lambda can capture only effectively
            // final locals.
            final int count = attempt;
            Analytics.flush(context);
            // Waiting for the exact count keeps flushes from overlapping, so each flush is exactly
            // one attempt.
            await(() -> stored() != null && stored().get(0).errorCount == count);
        }
        Analytics.flush(context);
        await(() -> stored() == null);
        assertTrue("a cached uuid is not asked for again", server.received("deviceReport").isEmpty());
    }

    @Test
    public void activityDestroyGoesToDeviceActivity() throws Exception {
        PreferenceUtil.putString(context, "uuid", "u-2");
        // buildActivity(...).get() creates the activity without driving its lifecycle; it is
        // passed straight to onActivityDestroy.
        Analytics.onActivityDestroy(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
        Analytics.flush(context);
        // The flush sends the recorded destroy to deviceActivity, and the entry names the
        // activity's class.
        await(() -> server.received("deviceActivity").size() == 1);
        assertEquals("android.app.Activity", new JSONObject(server.received("deviceActivity").get(0))
                .getJSONArray("activitys").getJSONObject(0).getString("activityName"));
    }

    /**
     * A new token is posted to deviceTokenReport. The same token again posts nothing, which is
     * checked after a 500 ms pause, and a different token posts again.
     */
    @Test
    public void aNewDeviceTokenIsReportedOnce() throws Exception {
        Analytics.setRegistrationId(context, "tok-1");
        await(() -> server.received("deviceTokenReport").size() == 1);
        assertEquals("tok-1", new JSONObject(server.received("deviceTokenReport").get(0)).getString("deviceToken"));
        Analytics.setRegistrationId(context, "tok-1");
        Thread.sleep(500);
        assertEquals(1, server.received("deviceTokenReport").size());
        Analytics.setRegistrationId(context, "tok-2");
        await(() -> server.received("deviceTokenReport").size() == 2);
        assertEquals("tok-2", new JSONObject(server.received("deviceTokenReport").get(1)).getString("deviceToken"));
    }

    /**
     * Always appId a1. The size is larger than an int can hold, which checks that long columns
     * keep their full value; score 4.5 checks that floats survive the round trip.
     */
    private static AppInfo app(String packageName, int state, String title) {
        AppInfo app = new AppInfo();
        app.appId = "a1";
        app.packageName = packageName;
        app.state = state;
        app.title = title;
        app.size = 5000000000L;
        app.score = 4.5f;
        return app;
    }

    /**
     * Inserting a second row with the same package replaces the first, so one row remains with the
     * later title. The test then updates by id, deletes by id and by state, and at the end
     * findAppInfo with null arguments finds nothing.
     */
    @Test
    public void appInfoDbKeepsOneRowPerPackage() {
        AppInfoDb db = AppInfoDb.getInstance(context);
        db.insertAppinfo(app("com.example.a1", 127, "first"));
        db.insertAppinfo(app("com.example.a1", 127, "second"));
        List<AppInfo> rows = db.findAppInfoByPackageAndState(127, AppInfo.class, "com.example.a1");
        assertEquals(1, rows.size());
        AppInfo row = rows.get(0);
        assertEquals("second", row.title);
        assertEquals(5000000000L, row.size);
        assertEquals(4.5f, row.score, 0);
        assertEquals("a1", row.appId);

        row.state = 130;
        assertEquals(1, db.updateById(row));
        // After the state change the row no longer matches state 127. Queries answer null, not an
        // empty list, when nothing matches.
        assertNull(db.findAppInfoByPackageAndState(127, AppInfo.class, "com.example.a1"));
        db.insertAppinfo(app("com.example.a2", 128, "other"));
        db.deleteById(row.id, AppInfo.class);
        assertNull(db.findAppInfoByPackageAndState(130, AppInfo.class, "com.example.a1"));
        // Removes the a2 row in state 128, the last one left.
        db.deleteByState(128, AppInfo.class);
        assertNull(db.findAppInfo(null, null, AppInfo.class));
    }

    /**
     * Without a file name, the file is saved under the last part of the URL, shot1.png, and the
     * result holds its absolute path. The listener's last call must report the full length as both
     * current and total, with isDone set.
     */
    @Test
    public void downloadWritesTheFileUnderItsUrlNameWithProgress() throws Exception {
        final long[] progress = new long[3];
        File dir = context.getCacheDir();
        HttpClient.ResponseObj result = HttpClient.download("http://report-server.example:8089/files/shot1.png",
                dir.getPath(), new ProgressListener() {
                    public void onProgress(long current, long total, boolean isDone) {
                        progress[0] = current;
                        progress[1] = total;
                        progress[2] = isDone ? 1 : 0;
                    }

                    public boolean isCancelled() {
                        return false;
                    }
                });
        File file = new File(dir, "shot1.png");
        assertEquals(200, result.code);
        assertEquals(file.getAbsolutePath(), result.result);
        assertEquals(new File("stubs/files/shot1.png").length(), file.length());
        assertArrayEquals(new long[]{file.length(), file.length(), 1}, progress);
    }

    /**
     * A listener that is cancelled from the start gets no progress calls, yet the result still
     * names the target file. A missing file, a refused connection and a malformed URL each come
     * back as code 300 instead of throwing.
     */
    @Test
    public void downloadErrorsAndCancelling() throws Exception {
        final boolean[] reported = new boolean[1];
        HttpClient.ResponseObj cancelled = HttpClient.download("http://report-server.example:8089/files/icon.png",
                context.getCacheDir().getPath(), "cancelled.png", new ProgressListener() {
                    public void onProgress(long current, long total, boolean isDone) {
                        reported[0] = true;
                    }

                    public boolean isCancelled() {
                        return true;
                    }
                });
        assertFalse(reported[0]);
        assertTrue(cancelled.result.endsWith("cancelled.png"));
        assertEquals(300, HttpClient.download("http://report-server.example:8089/files/none.png",
                context.getCacheDir().getPath(), null).code);
        Map<String, Object> params = new HashMap<>();
        params.put("k", "v");
        assertEquals(300, HttpClient.post("http://localhost:1/imSdk", params).code);
        assertEquals(300, HttpClient.post("not a url", params).code);
    }

    /**
     * Channel and app key come from the manifest's meta-data, and an absent key gives null. The
     * resolution is two numbers joined by *, and the IMSI is empty in this test runtime.
     */
    @Test
    public void deviceFactsComeFromTheManifestAndScreen() {
        assertEquals("official", AppMetaData.getChannelId(context));
        assertEquals("drararia-browser", AppMetaData.getAppKey(context));
        assertNull(AppMetaData.getMetaData(context, "missing"));
        assertTrue(DeviceInfo.getScreenResolution(context).matches("\\d+\\*\\d+"));
        assertEquals("", DeviceInfo.getImsi(context));
    }
}
