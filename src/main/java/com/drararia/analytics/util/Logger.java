/*
 * Writes to Logcat only while PreferenceUtil.isDebug() is true.
 */
package com.drararia.analytics.util;

import android.util.Log;

import com.drararia.analytics.PreferenceUtil;

public class Logger {

	public static void info(String tag,
			String message) {
		if(PreferenceUtil.isDebug()){
			// The "" + prefix turns a null message into the text null.
			Log.i(tag, "" + message);
		}
	}
	
	public static void error(String tag,
			String message) {
		if(PreferenceUtil.isDebug()){
			Log.e(tag, "" + message);
		}
	}
}
