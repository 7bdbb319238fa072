/*
 * Process-wide store of app details fetched from the app server, shared by the push screens.
 * requestAppDetails posts the ids on a single background thread, parses the answer and merges each
 * app into a map keyed by app id, so that an app already known keeps its object and state. The
 * result is then posted back to the main looper. Alongside, it tracks app ids queued for download,
 * downloaded apps by package name, and the listeners that notifyListeners calls on the caller's
 * thread.
 */
package com.drararia.push.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.drararia.analytics.http.HttpClient;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.listener.AppInfoListener;
import com.drararia.push.listener.DownloadManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the apps fetched from the app server, the download queue and the listeners of app states.
 */
public class AppInfoManager {
    static final String DETAILS_URL = "http://report-server.example:8089/imSdk/restfulApi/appDetails";
    /**
     * Created lazily by the synchronized getInstance. Only the application context is kept, so an
     * activity passed in is not retained.
     */
    private static AppInfoManager instance;
    private final Context context;
    /**
     * Copy-on-write lets notifyListeners iterate while a listener removes itself, for example from
     * onDestroy, without a ConcurrentModificationException.
     */
    private final List<AppInfoListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by appId; it is touched only inside synchronized methods.
     */
    private final Map<String, AppInfo> apps = new HashMap<>();
    private final Set<String> selectedApps = new HashSet<>();
    private final Map<String, AppInfo> downloadedApps = new HashMap<>();
    /**
     * One worker thread, so detail requests run one at a time in the order submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppInfoManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AppInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoManager(context);
        }
        return instance;
    }

    public void addListener(AppInfoListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AppInfoListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs each listener on the calling thread. Listeners that update views must move to the main
     * thread themselves, as AppListActivity does through its handler.
     */
    public void notifyListeners(AppInfo appInfo) {
        for (AppInfoListener listener : listeners) {
            listener.onAppInfoChanged(appInfo);
        }
    }

    public synchronized AppInfo getAppById(String appId) {
        return apps.get(appId);
    }

    /**
     * An app registered by addDownloadedApp wins. Otherwise a linear scan of fetched apps returns
     * the first one with that package; if several share it, which one is found follows HashMap
     * order.
     */
    public synchronized AppInfo findByPackageName(String packageName) {
        AppInfo downloaded = downloadedApps.get(packageName);
        if (downloaded != null) {
            return downloaded;
        }
        for (AppInfo app : apps.values()) {
            if (packageName.equals(app.packageName)) {
                return app;
            }
        }
        return null;
    }

    public boolean download(AppInfo appInfo) {
        return DownloadManager.getInstance(context).download(appInfo);
    }

    /**
     * False when the app is already queued for download.
     */
    public synchronized boolean addSelectedApp(AppInfo appInfo) {
        // HashSet.add returns false for a repeat, so the same app id is refused until
        // removeSelectedApp runs.
        return selectedApps.add(appInfo.appId);
    }

    public synchronized void removeSelectedApp(AppInfo appInfo) {
        selectedApps.remove(appInfo.appId);
    }

    public synchronized void addDownloadedApp(AppInfo appInfo) {
        // A later app with the same package name replaces the earlier entry.
        downloadedApps.put(appInfo.packageName, appInfo);
    }

    /**
     * Fetches the apps off the main thread and answers the callback on it; an answer without any
     * of the apps is an error.
     */
    public void requestAppDetails(final String[] appIds, final ErrorCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("appIds", new JSONArray(Arrays.asList(appIds)));
                HttpClient.ResponseObj response = HttpClient.post(DETAILS_URL, params);
                List<AppInfo> result = new ArrayList<>();
                // A non-JSON body, a missing apps array or an entry without appId stops parsing at
                // that point. Apps parsed before the failure are already cached and are still
                // returned.
                try {
                    JSONArray array = new JSONObject(response.result).getJSONArray("apps");
                    for (int i = 0; i < array.length(); i++) {
                        result.add(cache(parse(array.getJSONObject(i))));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after a parse failure too, so the caller still hears back.
                answer(callback, response, result);
            }
        });
    }

    private void answer(final ErrorCallback callback, final HttpClient.ResponseObj response, final List<AppInfo> result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success needs both HTTP 200 and at least one parsed app. For example, a 200
                // whose apps array is empty goes to onError with code 200 and the response's
                // errorMsg.
                if (response.code == 200 && !result.isEmpty()) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(response.code, response.errorMsg);
                }
            }
        });
    }

    /**
     * A known app keeps its object, and so its download state; only its recommendations are new.
     */
    private synchronized AppInfo cache(AppInfo fresh) {
        // Example: if a1 is cached in state 123 and the server sends a1 again, parsed as 126 or
        // 130, the fresh object is dropped. The cached a1, still 123, is returned carrying the
        // fresh recommendList.
        AppInfo known = apps.get(fresh.appId);
        if (known == null) {
            apps.put(fresh.appId, fresh);
            return fresh;
        }
        known.recommendList = fresh.recommendList;
        return known;
    }

    /**
     * Only appId is required, since getString throws if it is absent. The other fields fall back
     * to the opt defaults; a missing score, for instance, gives 0. The state is 130 when the
     * package is installed, else 126.
     */
    private AppInfo parse(JSONObject json) throws Exception {
        AppInfo app = new AppInfo();
        app.appId = json.getString("appId");
        app.title = json.optString("title");
        app.appIcon = json.optString("appIcon");
        app.backgroundIcon = json.optString("backgroundIcon");
        app.score = (float) json.optDouble("score", 0);
        app.size = json.optLong("size");
        app.downloadVl = json.optInt("downloadVl");
        app.description = json.optString("description");
        app.packageName = json.optString("packageName");
        app.md5 = json.optString("md5");
        app.downloadUrl = json.optString("downloadUrl");
        app.pushId = json.optInt("pushId");
        app.screenshots = strings(json.optJSONArray("screenshots"));
        app.recommends = strings(json.optJSONArray("recommends")).toArray(new String[0]);
        JSONArray recommendList = json.optJSONArray("recommendList");
        if (recommendList != null) {
            app.recommendList = new ArrayList<>();
            for (int i = 0; i < recommendList.length(); i++) {
                // Each recommended app is parsed and merged into the map before the outer app is,
                // so a recommendation that is already known appears in this list as its cached
                // object.
                app.recommendList.add(cache(parse(recommendList.getJSONObject(i))));
            }
        }
        app.state = isInstalled(app.packageName) ? 130 : 126;
        return app;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> strings = new ArrayList<>();
        // A null array yields an empty list, so recommends becomes an empty array rather than
        // null.
        for (int i = 0; array != null && i < array.length(); i++) {
            strings.add(array.getString(i));
        }
        return strings;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * the only exception caught.
     */
    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
