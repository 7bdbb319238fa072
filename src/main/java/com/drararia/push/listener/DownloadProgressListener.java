/*
 * Bridges HTTP download progress into a DownloadTask's AppInfo. It records bytes received, marks
 * the app as downloading and notifies listeners at most once per task interval unless the transfer
 * is done. It also reports the task's cancel flag back to the HTTP client.
 */
package com.drararia.push.listener;

import com.drararia.analytics.http.ProgressListener;

class DownloadProgressListener implements ProgressListener {

    final DownloadTask task;

    DownloadProgressListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long progress, long total, boolean done) {
        // After cancellation, progress is ignored, so it cannot overwrite the cancelled state set
        // by DownloadManager.cancel.
        if (!task.cancelled) {
            task.appInfo.downSize = (int) progress;
            // downloading
            task.appInfo.state = 123;
            long now = System.currentTimeMillis();
            // With a 500 ms interval and a last update at 1000, a callback at 1400 is skipped and
            // one at 1600 notifies. lastUpdate starts at 0, so the first callback always notifies.
            if (now - task.lastUpdate > task.interval || done) {
                task.appInfoManager.notifyListeners(task.appInfo);
                task.lastUpdate = now;
            }
        }

    }

    @Override
    public boolean isCancelled() {
        return task.cancelled;
    }
}
