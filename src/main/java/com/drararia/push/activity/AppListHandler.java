/*
 * Handler for AppListActivity that refreshes one list row when a message with what 8 carries an
 * AppInfo in obj.
 */
package com.drararia.push.activity;

import android.os.Handler;
import android.os.Message;

import com.drararia.push.bean.AppInfo;

class AppListHandler extends Handler {
	
	final AppListActivity activity;
	
	AppListHandler(AppListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 8:
			// Updates that arrive before the adapter exists are dropped.
			if (activity.adapter != null) {
				activity.refreshItem((AppInfo) msg.obj);
			}
			break;
		}
	}
}
