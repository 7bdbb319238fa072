/*
 * Reads string values from the application's manifest meta-data.
 */
package com.drararia.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppMetaData {

	public static String getChannelId(Context context){
		return getMetaData(context, "channelId");
	}
	
	/**
	 * Returns the empty string when the lookup throws, for example when the app declares no
	 * meta-data bundle.
	 */
	public static String getMetaData(Context context, String key) {
		String value = "";
		
		try {
			value = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData
					.getString(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public static String getAppKey(Context context){
		return getMetaData(context, "drararia_appkey");
	}
}
