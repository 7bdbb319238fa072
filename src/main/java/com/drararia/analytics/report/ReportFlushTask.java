/*
 * Uploads pending stored records in one pass on the manager's single-thread executor. It resets
 * the manager's save counter, loads rows with state 0 for both event and error records, posts the
 * errors first, then sorts events into labelled batches and posts each non-empty batch to its own
 * endpoint. Each upload either deletes the sent rows after an HTTP 200 or raises their errorCount
 * and keeps them for a later pass until the retry limit drops them.
 */
package com.drararia.analytics.report;

import android.text.TextUtils;

import com.drararia.analytics.http.HttpClient;
import com.drararia.analytics.PreferenceUtil;
import com.drararia.analytics.util.Logger;
import com.drararia.analytics.bean.ErrorReport;
import com.drararia.analytics.bean.ReportEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ReportFlushTask implements Runnable {
    final ReportManager manager;

    ReportFlushTask(ReportManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // The counter restarts here, so the next automatic flush needs more than 20 further saves
        // after this point.
        this.manager.eventCount = 0;
        List<ReportEvent> rawEvents = this.manager.db.findEventByState(0, ReportEvent.class);
        List<ErrorReport> errors = this.manager.db.findEventByState(0, ErrorReport.class);
        // Errors are posted without the uuid check that the event batches below use.
        if (errors != null && errors.size() > 0) {
            uploadErrors(errors);
        }
        if (rawEvents != null && rawEvents.size() > 0) {
            ReportManager.ReportBatch opens = this.manager.new ReportBatch("opens");
            ReportManager.ReportBatch activitys = this.manager.new ReportBatch("activitys");
            ReportManager.ReportBatch pagers = this.manager.new ReportBatch("pagers");
            ReportManager.ReportBatch events = this.manager.new ReportBatch("events");
            // distributeEvents fills each batch's jsonArray and events list together, so the rows
            // deleted or updated after an upload match the entries that were sent.
            this.manager.distributeEvents(rawEvents, opens, activitys, pagers, events);
            // Each condition calls getUuid, which registers the device on first use; while no uuid
            // can be obtained, the batch is skipped and its rows stay stored.
            if (opens.jsonArray != null && opens.jsonArray.length() > 0 && !TextUtils.isEmpty(this.manager.getUuid())) {
                uploadBatch("http://report-server.example:8089/imSdk/restfulApi/deviceAction", opens);
            }
            if (activitys.jsonArray != null && activitys.jsonArray.length() > 0 && !TextUtils.isEmpty(this.manager.getUuid())) {
                uploadBatch("http://report-server.example:8089/imSdk/restfulApi/deviceActivity", activitys);
            }
            if (events.jsonArray != null && events.jsonArray.length() > 0 && !TextUtils.isEmpty(this.manager.getUuid())) {
                uploadBatch("http://report-server.example:8089/imSdk/restfulApi/customEvents", events);
            }
        }
    }

    // On success the sent events are deleted; on failure they are retried until the retry limit
    private void uploadBatch(String url, ReportManager.ReportBatch batch) {
        // The batch label becomes the JSON key, so "opens" carries the opens array next to the
        // uuid.
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", this.manager.getUuid());
        params.put(batch.label, batch.jsonArray);
        if (HttpClient.post(url, params).code == 200) {
            for (ReportEvent event : batch.events) {
                this.manager.db.deleteById(event.id, ReportEvent.class);
            }
            Logger.info("ReportManager", "上报成功====" + url);
            return;
        }
        // Any non-200 response raises each event's errorCount by one and writes it back; with a
        // limit of 3, an event that starts at 0 is deleted on its fourth failed upload.
        for (ReportEvent event : batch.events) {
            event.errorCount++;
            if (event.errorCount > PreferenceUtil.maxRetry) {
                this.manager.db.deleteById(event.id, ReportEvent.class);
            } else {
                this.manager.db.updateById(event);
            }
        }
    }

    private void uploadErrors(List<ErrorReport> errors) {
        // Each ErrorReport becomes a map of time and errorMsg, and the whole list goes out in one
        // post under the key "errors".
        List<Map> errorList = new ArrayList<>();
        for (ErrorReport report : errors) {
            errorList.add(this.manager.buildErrorMap(report));
        }
        Map<String, Object> params = new HashMap<>();
        params.put("uuid", this.manager.getUuid());
        params.put("errors", errorList);
        if (HttpClient.post("http://report-server.example:8089/imSdk/restfulApi/errorMsgLogs", params).code == 200) {
            for (ErrorReport errorReport : errors) {
                this.manager.db.deleteById(errorReport.id, ErrorReport.class);
            }
            Logger.info("ReportManager", "上报成功====http://report-server.example:8089/imSdk/restfulApi/errorMsgLogs");
            return;
        }
        // Failure handling matches uploadBatch: the count rises and the row is updated until it
        // exceeds PreferenceUtil.maxRetry, and then the row is deleted without being sent.
        for (ErrorReport errorReport : errors) {
            errorReport.errorCount++;
            if (errorReport.errorCount > PreferenceUtil.maxRetry) {
                this.manager.db.deleteById(errorReport.id, ErrorReport.class);
            } else {
                this.manager.db.updateById(errorReport);
            }
        }
    }
}
