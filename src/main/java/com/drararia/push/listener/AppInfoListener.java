/*
 * Callback that receives an AppInfo, such as one whose download state or progress has been
 * updated.
 */
package com.drararia.push.listener;

import com.drararia.push.bean.AppInfo;

public interface AppInfoListener {
	public void onAppInfoChanged(AppInfo appInfo);
}
