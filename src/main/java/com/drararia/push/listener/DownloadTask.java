/*
 * Runnable that downloads one app into the download directory, reporting progress through a
 * DownloadProgressListener. On an HTTP 200 it moves the app from selected to downloaded, stores
 * the file path, saves the record, notifies listeners, launches installation and logs an analytics
 * event. On any other code it deselects the app, marks it failed and shows a toast. When the task
 * is cancelled, neither branch does anything, leaving the state set by DownloadManager.cancel.
 */
package com.drararia.push.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drararia.analytics.Analytics;
import com.drararia.analytics.db.AppInfoDb;
import com.drararia.analytics.http.HttpClient;
import com.drararia.push.R;
import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.AppInfoManager;
import com.drararia.push.util.AppInstaller;
import com.drararia.push.util.AppDirs;

import java.util.HashMap;
import java.util.Map;

public class DownloadTask implements Runnable {
	/**
	 * Volatile because DownloadManager sets it from another thread while this task runs on the
	 * pool.
	 */
	public volatile boolean cancelled = false;
	AppInfo appInfo;
	/**
	 * Time of the last listener notification, read and updated by DownloadProgressListener to
	 * limit how often it notifies.
	 */
	long lastUpdate = 0;
	long interval = 500;// 500毫秒,避免过于频繁的刷新进度条
	AppInfoManager appInfoManager;
	private Context context;

	public DownloadTask(AppInfo appInfo, Context context) {
		this.appInfo = appInfo;
		this.context = context;
		appInfoManager = AppInfoManager.getInstance(context);
	}

	@Override
	public void run() {
		HttpClient.ResponseObj ro = HttpClient.download(appInfo.downloadUrl,
				AppDirs.getDownloadDir(context).toString(),new DownloadProgressListener(this));

		if (ro.code == 200) {
			if (!cancelled) {
				appInfoManager.removeSelectedApp(appInfo);
				appInfoManager.addDownloadedApp(appInfo);
				// The path must be set before the record is saved and before install, since both
				// use it.
				appInfo.filePath = ro.result;
				// download finished
				appInfo.state = 127;
                //更新数据库
                AppInfoDb.getInstance(context).insertAppinfo(appInfo);
				appInfoManager.notifyListeners(appInfo);
				AppInstaller.install(context, appInfo.filePath);

                Map<String,Object> map = new HashMap<String, Object>();
                map.put("pushId",appInfo.pushId);
                map.put("packageName",appInfo.packageName);
                map.put("appName",appInfo.title);

                Analytics.onEvent(context,"pushDownload",map);
			}
		} else {
			if (!cancelled) {
				appInfoManager.removeSelectedApp(appInfo);
				// download error
				appInfo.state = 128;
				appInfoManager.notifyListeners(appInfo);
				// toasts must be shown from a thread with a looper
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.drararia_downerror,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

}
