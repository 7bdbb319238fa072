/*
 * Main-thread handler for AppDetailActivity: a message with what 8 carries an AppInfo in obj,
 * which goes to the activity's static updateState; other messages are ignored.
 */
package com.drararia.push.activity;

import android.os.Handler;
import android.os.Message;

import com.drararia.push.bean.AppInfo;

class AppDetailHandler extends Handler {
	
	final AppDetailActivity activity;
	
	AppDetailHandler(AppDetailActivity activity) {
		
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		
			case 8:
				AppDetailActivity.updateState(activity, (AppInfo) msg.obj);
				break;
			default:
				break;
		}
	}
	
}
