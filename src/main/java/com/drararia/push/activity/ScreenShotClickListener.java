/*
 * Click handler that finds the app behind a view's position tag in recommendHolders and acts on
 * its state. Some states start a download through the activity, one opens the app by package name
 * and one installs the file at filePath.
 */
package com.drararia.push.activity;

import android.view.View;

import com.drararia.push.bean.AppInfo;
import com.drararia.push.util.AppInstaller;

class ScreenShotClickListener implements View.OnClickListener {
	
	final AppDetailActivity activity;
	
	ScreenShotClickListener(AppDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Untagged views are ignored, and any state not checked below leaves the click without
		// effect.
		if (tag != null) {
			int position = (Integer) tag;
			AppInfo appInfo = activity.recommendHolders.get(position).appInfo;
			
			// these states start a download; 130 opens the app, 127 installs the file
			if (appInfo.state == 126 
					|| appInfo.state == 124
					|| appInfo.state == 128) {
				activity.startDownload(appInfo);
			} else if (appInfo.state == 130) {
				AppInstaller.openApp(activity.getApplicationContext(), appInfo.packageName);
			} else if (appInfo.state == 127) {
				AppInstaller.install(activity.getApplicationContext(), appInfo.filePath);
			}
		}
	}

}
