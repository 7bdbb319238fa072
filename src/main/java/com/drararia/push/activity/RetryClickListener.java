/*
 * Retry action for the base error view: when the device is online and retry is enabled, it shows
 * the loading view, hides the error area and calls onDataLoaded.
 */
package com.drararia.push.activity;

import android.view.View;

import com.drararia.analytics.util.NetState;

class RetryClickListener implements View.OnClickListener{
	
	final BaseActivity activity;
	final boolean retryEnabled;
	
	RetryClickListener(BaseActivity activity, boolean retryEnabled) {
		this.activity = activity;
		this.retryEnabled = retryEnabled;
	}

	@Override
	public void onClick(View v) {
		// Offline, or with retry disabled, the click does nothing and the error stays.
		if (NetState.isConnected(activity.getApplicationContext()) && retryEnabled) {
			if (activity.loadingView != null) {
				activity.loadingView.setVisibility(View.VISIBLE);
				if (activity.errorContainer != null){
					activity.errorContainer.setVisibility(View.GONE);
				}
			}
			activity.onDataLoaded();
		}
	}
}
