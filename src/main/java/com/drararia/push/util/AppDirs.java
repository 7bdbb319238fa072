/*
 * Picks the folders for downloaded packages and icons: a folder under external storage when it is
 * mounted, otherwise one inside the app's private directory, creating each if absent. Only the
 * download folder is kept, in a static field after its first call.
 */
package com.drararia.push.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppDirs {
	private static File downloadDir;
	/**
	 * Equals 3,600,000 milliseconds.
	 */
	public static long cacheExpiry = 1000 *  60 * 60;// 1小时
	public static long delayMillis = 3000;
	/**
	 * Synchronized so two first callers cannot both build and store the folder.
	 */
	public static synchronized File getDownloadDir(Context ctx) {
		if (downloadDir == null) {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//sd卡可用
				downloadDir = new File(Environment.getExternalStorageDirectory(), "drararia/downApk");
			}else{
				downloadDir = new File(ctx.getDir("drararia",Context.MODE_PRIVATE), "downApk");
			}

			if (!downloadDir.exists()) {
				downloadDir.mkdirs();
			}
		}
		return downloadDir;
	}

	public static File getIconDir(Context ctx) {
		File iconDir;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//sd卡可用
			iconDir = new File(Environment.getExternalStorageDirectory(), "drararia/icon");
		}else{
			iconDir = new File(ctx.getDir("drararia",Context.MODE_PRIVATE), "icon");
		}
		if (!iconDir.exists()) {
			iconDir.mkdirs();
		}
		return iconDir;
	}
}
