/*
 * Stores analytics records in a local database and ships them to a reporting server in the
 * background. Callers save events through the process-wide instance, which counts saves. Once more
 * than 20 are pending and the network is connected, it queues the flush task on a single worker
 * thread. Device token reports use the same thread, so these jobs never overlap. The flush task
 * reads stored rows back and builds batches with distributeEvents and the JSON builders here. It
 * gets the device id from getUuid, which registers the device with collected hardware details the
 * first time.
 */
package com.drararia.analytics.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.drararia.analytics.http.HttpClient;
import com.drararia.analytics.PreferenceUtil;
import com.drararia.analytics.util.AppMetaData;
import com.drararia.analytics.util.DeviceInfo;
import com.drararia.analytics.util.NetState;
import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.db.ReportDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager {
    /**
     * Created lazily by getInstance; the Context from the first call is the one kept, and later
     * calls' contexts are ignored.
     */
    private static ReportManager instance;
    Context context;
    ReportDb db;
    /**
     * One worker thread, so flush and token tasks run one at a time in submission order.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * A single ReportFlushTask instance is reused for every flush.
     */
    private Runnable flushTask;
    /**
     * Saves since the last flush began; checked against the threshold in flushIfNeeded and reset
     * to 0 by ReportFlushTask on the worker thread.
     */
    int eventCount = 0;

    private ReportManager(Context context) {
        this.context = context;
        this.db = ReportDb.getInstance(context);
        this.executor = new ScheduledThreadPoolExecutor(1);
        this.flushTask = new ReportFlushTask(this);
    }

    public static synchronized ReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReportManager(context);
        }
        return instance;
    }

    public void reportDeviceToken(String deviceToken) {
        // Returns at once; the comparison, post and storage all happen on the worker thread.
        this.executor.execute(new DeviceTokenReporter(this, deviceToken));
    }

    public void saveEvent(ReportEvent reportEvent) {
        // The row is stored before counting, so the event waits in the database for a later flush
        // even when none is queued now.
        this.db.insertReport(reportEvent);
        this.eventCount++;
        flushIfNeeded();
    }

    public void forceFlush() {
        // push the counter past the flush threshold
        this.eventCount = 21;
        // This still queues nothing while the network is disconnected, because flushIfNeeded
        // checks the connection.
        flushIfNeeded();
    }

    private void flushIfNeeded() {
        // Strictly more than 20, so the 21st save queues a flush. Without a connection nothing is
        // queued and the counter keeps growing, so the next save made while connected triggers it.
        if (this.eventCount > 20 && NetState.isConnected(this.context)) {
            this.executor.execute(this.flushTask);
        }
    }

    // Sorts stored events into batches by their type code
    final void distributeEvents(List<ReportEvent> rawEvents, ReportBatch opens, ReportBatch activitys, ReportBatch pagers, ReportBatch events) {
        for (ReportEvent rawEvent : rawEvents) {
            // Type codes 0 to 3 pick the batch; a row of any other type joins no batch and is
            // neither sent nor deleted by the flush.
            switch (rawEvent.type) {
                case 0:
                    // Each branch adds the JSON entry and its source row together, keeping both
                    // lists the same length and order.
                    opens.jsonArray.put(buildOpenJson(rawEvent));
                    opens.events.add(rawEvent);
                    break;
                case 1:
                    activitys.jsonArray.put(buildActivityJson(rawEvent));
                    activitys.events.add(rawEvent);
                    break;
                case 2:
                    pagers.jsonArray.put(buildPagerEntry(rawEvent));
                    pagers.events.add(rawEvent);
                    break;
                case 3:
                    events.jsonArray.put(buildEventJson(rawEvent));
                    events.events.add(rawEvent);
                    break;
            }
        }
    }

    private JSONObject buildActivityJson(ReportEvent event) {
        JSONObject obj = new JSONObject();
        // On a JSONException the trace is printed and the object is returned with whatever keys
        // were set before the failure.
        try {
            obj.put("activityName", event.activityName);
            obj.put("duration", event.duration);
            obj.put("packageName", this.context.getPackageName());
            obj.put("time", event.time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private JSONObject buildEventJson(ReportEvent event) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("time", event.time);
            obj.put("eventId", event.eventId);
            obj.put("eventParams", event.eventParams);
            obj.put("eventDuration", event.eventDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private Map<String, Object> buildPagerEntry(ReportEvent event) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("", "");
        return entry;
    }

    private JSONObject buildOpenJson(ReportEvent event) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("packageName", this.context.getPackageName());
            // Open records always carry action 1.
            obj.put("action", 1);
            obj.put("time", event.time);
            obj.put("activityName", event.activityName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public String getUuid() {
        // Returns the stored uuid when it is non-empty; otherwise it posts the device details and,
        // on HTTP 200, reads "uuid" from the response body.
        String uuid = PreferenceUtil.getString(this.context, "uuid");
        if (TextUtils.isEmpty(uuid)) {
            HttpClient.ResponseObj responseObj = HttpClient.post("http://report-server.example:8089/imSdk/restfulApi/deviceReport", buildDeviceInfo());
            if (responseObj.code == 200) {
                try {
                    String newUuid = new JSONObject(responseObj.result).optString("uuid");
                    // Only a non-empty uuid is saved, so an empty reply leads to another
                    // registration post on the next call, although the empty value is still
                    // returned.
                    if (!TextUtils.isEmpty(newUuid)) {
                        PreferenceUtil.putString(this.context, "uuid", newUuid);
                        return newUuid;
                    }
                    return newUuid;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when a stored uuid exists, when the post is not 200, or when the body is not
        // valid JSON; in the last two cases the caller gets the empty or null stored value back.
        return uuid;
    }

    private Map<String, Object> buildDeviceInfo() {
        // Values come from app metadata, device identifiers and android.os.Build fields; this map
        // is the body of the registration post in getUuid.
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("channelId", AppMetaData.getChannelId(this.context));
        deviceInfo.put("appKey", AppMetaData.getAppKey(this.context));
        deviceInfo.put("packageName", this.context.getPackageName());
        deviceInfo.put("imei", DeviceInfo.getImei(this.context));
        deviceInfo.put("imsi", DeviceInfo.getImsi(this.context));
        deviceInfo.put("model", Build.MODEL);
        deviceInfo.put("mac", DeviceInfo.getMacAddress(this.context));
        deviceInfo.put("systemVer", Build.VERSION.RELEASE);
        deviceInfo.put("resolution", DeviceInfo.getScreenResolution(this.context));
        deviceInfo.put("devInfo", Build.DEVICE);
        deviceInfo.put("fingerprint", Build.FINGERPRINT);
        deviceInfo.put("releId", Build.ID);
        deviceInfo.put("product", Build.PRODUCT);
        deviceInfo.put("serial", Build.SERIAL);
        deviceInfo.put("radioVer", Build.getRadioVersion());
        deviceInfo.put("releTime", Build.TIME);
        return deviceInfo;
    }

    class ReportBatch {
        /**
         * jsonArray and events are filled in parallel by distributeEvents, and label is the key
         * the array is posted under.
         */
        public JSONArray jsonArray = new JSONArray();
        public String label;
        public List<ReportEvent> events = new ArrayList<>();

        public ReportBatch(String label) {
            this.label = label;
        }
    }

    Map<String, Object> buildErrorMap(ErrorReport errorReport) {
        // Only time and errorMsg are sent; id and errorCount stay local for deletion and retry
        // counting.
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("time", errorReport.time);
        errorMap.put("errorMsg", errorReport.errorMsg);
        return errorMap;
    }
}
