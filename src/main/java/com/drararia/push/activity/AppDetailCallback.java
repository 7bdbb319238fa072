/*
 * Takes the result of an app list load for AppListActivity: both paths hide the loading view, then
 * either show the network error view or pass the apps to the list.
 */
package com.drararia.push.activity;

import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.ErrorCallback;

import java.util.List;

class AppDetailCallback implements ErrorCallback {
	
	final AppListActivity activity;
	
	AppDetailCallback(AppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int errCode, String errDetail) {
		activity.showLoading(false);
		activity.showNetworkError();
	}

	@Override
	public void onSuccess(List<AppInfo> apps) {
		activity.showLoading(false);
		activity.showApps(apps);
	}
}
