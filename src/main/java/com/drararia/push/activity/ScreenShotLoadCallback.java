/*
 * Callback for an app load in AppDetailActivity: an error shows the base network error view, and
 * success runs onDataLoaded again.
 */
package com.drararia.push.activity;

import com.drararia.push.bean.AppInfo;
import com.drararia.push.cache.ErrorCallback;

import java.util.List;

class ScreenShotLoadCallback implements ErrorCallback {
	
	final AppDetailActivity activity;
	
	ScreenShotLoadCallback(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(int errCode, String errDetail) {
		activity.showNetworkError();
	}

	@Override
	public void onSuccess(List<AppInfo> apps) {
		// The app is cached now, so reloading binds it.
		activity.onDataLoaded();
	}
}
