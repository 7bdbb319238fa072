/*
 * Starts and cancels app downloads through one shared instance. A download first checks that there
 * is storage and enough free space, then registers the app with AppInfoManager as selected, queues
 * a DownloadTask on a three-thread pool, and records the task by appId. Cancelling uses that
 * record to flag and dequeue the task. Every state change is published through
 * AppInfoManager.notifyListeners.
 */
package com.drararia.push.listener;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.AppInfoManager;
import com.drararia.push.util.StatLogger;
import com.drararia.push.util.AppDirs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class DownloadManager {
    private Context context;
    private ScheduledThreadPoolExecutor executor;
    private Map<String, DownloadTask> tasks;
    private static DownloadManager instance;

    /**
     * Synchronized so concurrent first calls build only one instance. The context from the first
     * call is kept, and contexts passed later are ignored.
     */
    public synchronized static DownloadManager getInstance(Context context) {
        if (instance == null)
            instance = new DownloadManager(context);
        return instance;
    }

    private DownloadManager(Context context) {
        this.context = context;
        // Creates the shared AppInfoManager early, so later getInstance calls here and in tasks
        // reuse it.
        AppInfoManager.getInstance(this.context);
        executor = new ScheduledThreadPoolExecutor(3);
        tasks = new HashMap<String, DownloadTask>();

    }

    public boolean download(AppInfo appInfo) {
        boolean result = false;
        // A non-empty message means the download cannot start, and the app is marked as failed at
        // once without queuing a task.
        String msg = checkStorage(appInfo.size);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            // download error
            appInfo.state = 128;
            AppInfoManager.getInstance(context).notifyListeners(appInfo);
        } else {
            // A false result means the app was already selected, so no second task is started for
            // it.
            result = AppInfoManager.getInstance(context).addSelectedApp(appInfo);
            if (result) {
                DownloadTask task = new DownloadTask(appInfo, context);
                // The task is recorded by appId so cancel can find it. A second download of the
                // same app would overwrite the entry, but addSelectedApp guards against that.
                executor.execute(task);
                tasks.put(appInfo.appId, task);
            } else {
                StatLogger.log("已在下载列表中");
            }
            result = !result;
        }
        return result;
    }

    public boolean cancel(AppInfo appInfo) {
        DownloadTask task = tasks.get(appInfo.appId);
        if (task != null) {
            // The flag stops a running task: its progress listener reports cancelled, and run
            // skips its result handling. remove only drops a task still waiting in the queue.
            task.cancelled = true;
            executor.remove(task);
            tasks.remove(appInfo.appId);
        }
        // The app is deselected and marked cancelled even when no task is found.
        AppInfoManager.getInstance(context).removeSelectedApp(appInfo);
        // cancelled
        appInfo.state = 126;
        AppInfoManager.getInstance(context).notifyListeners(appInfo);
        return true;
    }

    /**
     * Returns null when the download may start, otherwise a message to show the user.
     */
    private String checkStorage(long appsize) {
        String message = null;
        // 1. 存储卡不存在
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_UNMOUNTED)) {
            message = "没有发现存储卡";
        } else {
            // 2. 判断存储卡容量大小
            File pathFile = AppDirs.getDownloadDir(context);
            long sdSize;
            StatFs sf = new StatFs(pathFile.getAbsolutePath());
            long blockSize = sf.getBlockSize();
            // For example, a 4096-byte block size and 1000 free blocks give 4,096,000 bytes, so a
            // 5,000,000-byte app gets the insufficient space message.
            sdSize = blockSize * sf.getAvailableBlocks();
            if (appsize > sdSize) {
                message = "存储卡空间不足";
            }
        }
        return message;
    }
}
