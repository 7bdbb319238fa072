package com.drararia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.drararia.stubs.ReportServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared by the tests: the stand-in server, a fresh start for the app's singletons, and waiting for
 * work that runs off the main thread.
 */
public final class TestSupport {
    /**
     * Each entry is a class name and a static field, set to null so the next getInstance builds
     * afresh. A renamed class or field makes reset throw.
     */
    private static final String[][] SINGLETONS = {
            {"com.drararia.analytics.report.ReportManager", "instance"},
            {"com.drararia.analytics.db.ReportDb", "instance"},
            {"com.drararia.analytics.db.AppInfoDb", "instance"},
            {"com.drararia.push.cache.AppInfoManager", "instance"},
            {"com.drararia.push.listener.DownloadManager", "instance"},
            {"com.drararia.push.util.AppDirs", "downloadDir"},
            {"com.drararia.browser.helper.ConfigManager", "instance"},
            {"com.drararia.browser.helper.PermissionHelper", "instance"},
    };

    /** The stand-in server, answering normally and with nothing received yet. */
    public static ReportServer server() throws Exception {
        ReportServer server = ReportServer.start();
        server.failWith(0);
        server.clear();
        return server;
    }

    /** Forgets the singletons a former test's application made. */
    public static void reset() throws Exception {
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The application's static flag is cleared so its start-up runs again in the next test.
        Field initialized = Class.forName("com.drararia.push.startup.PushApplication").getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs tasks posted to the main looper, such as AppInfoManager answers. Under
            // Robolectric these do not run until the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The condition gets one more check after the deadline passes, then fail throws
                // and ends the loop.
                fail("timed out");
            }
            // The pause leaves time for executor threads to make progress between checks.
            Thread.sleep(20);
        }
    }

    /** The custom events the server received under this id, from every customEvents post. */
    public static List<JSONObject> events(ReportServer server, String eventId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String post : server.received("customEvents")) {
            // Posts are read in arrival order, so found keeps the order in which events were sent.
            JSONArray events = new JSONObject(post).getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).getString("eventId").equals(eventId)) {
                    found.add(events.getJSONObject(i));
                }
            }
        }
        return found;
    }
}
