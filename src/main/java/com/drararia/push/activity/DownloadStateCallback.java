/*
 * Handles a recommendation load for AppDetailActivity. On error it shows a short toast and
 * refreshes the list as it stands; on success it copies the first app's recommendList into the
 * activity's appInfo and then refreshes.
 */
package com.drararia.push.activity;

import android.widget.Toast;

import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.ErrorCallback;

import java.util.List;

class DownloadStateCallback implements ErrorCallback {

	final AppDetailActivity activity;
	
	DownloadStateCallback(AppDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onError(int errCode, String errDetail) {
		Toast.makeText(activity.getApplicationContext(), "获取推荐失败", Toast.LENGTH_SHORT).show();
		activity.refreshRecommendList();
	}

	@Override
	public void onSuccess(List<AppInfo> apps) {
		// Expects at least one app; only the first entry's recommendations are used.
		activity.appInfo.recommendList = apps.get(0).recommendList;
		activity.refreshRecommendList();
	}

}
