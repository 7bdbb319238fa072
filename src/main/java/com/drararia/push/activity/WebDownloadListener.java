/*
 * Handles downloads started in ActWebview's WebView: it logs a pushDownload analytics event, then
 * passes the URL to an ACTION_VIEW intent.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.drararia.analytics.Analytics;

import java.util.HashMap;

class WebDownloadListener implements DownloadListener {
	
	final ActWebview activity;
	
	WebDownloadListener(ActWebview activity) {
		this.activity = activity;
	}
	
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		HashMap<String,Object> data=new HashMap<String,Object>(); 
		// The event records the activity's mode as pushId and the URL under appName, with an empty
		// package name.
		data.put("pushId", activity.mode); 
		data.put("packageName", "");
		data.put("appName", url); 
		Analytics.onEvent(activity,"pushDownload", data);
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}
}
