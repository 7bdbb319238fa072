package com.drararia.analytics;

import android.app.Activity;
import android.content.Context;

import com.drararia.analytics.bean.ReportEvent;
import com.drararia.analytics.report.ReportManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Entry point of the analytics module: events are stored through ReportManager and posted by its
 * flush task.
 */
public class Analytics {

    public static void onEvent(Context context, String eventId, Map<String, Object> params) {
        ReportEvent event = new ReportEvent();
        event.type = 3;
        event.eventId = eventId;
        event.eventParams = params == null ? "" : new JSONObject(params).toString();
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(context.getApplicationContext()).saveEvent(event);
    }

    public static void flush(Context context) {
        ReportManager.getInstance(context.getApplicationContext()).forceFlush();
    }

    public static void setRegistrationId(Context context, String registrationId) {
        ReportManager.getInstance(context.getApplicationContext()).reportDeviceToken(registrationId);
    }

    public static void onActivityDestroy(Activity activity) {
        ReportEvent event = new ReportEvent();
        event.type = 1;
        event.activityName = activity.getClass().getName();
        event.time = System.currentTimeMillis();
        ReportManager.getInstance(activity.getApplicationContext()).saveEvent(event);
    }
}
