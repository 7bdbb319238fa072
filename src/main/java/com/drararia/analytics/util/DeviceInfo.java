/*
 * Collects device identifiers and the screen size through Android system services.
 */
package com.drararia.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {

	private static String imei = null;
	private static String imsi = null;
	private static String macAddress = null;

	/**
	 * Returns null when READ_PHONE_STATE is not granted; unlike getImsi, exceptions are not
	 * caught.
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (context.getPackageManager().checkPermission(
				android.Manifest.permission.READ_PHONE_STATE,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			return tm.getDeviceId();
		}
		return null;
	}

	/**
	 * Returns the empty string when permission is missing, the subscriber id is null, or any call
	 * throws.
	 */
	public static String getImsi(Context context) {
		String imsi = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (context.getPackageManager().checkPermission(
					android.Manifest.permission.READ_PHONE_STATE,
					context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				imsi = tm.getSubscriberId() == null ? "" : tm
						.getSubscriberId();
			}
		} catch (Exception e) {
		}
		return imsi;
	}

	/**
	 * Gives the empty string when the Wi-Fi service or its connection info is unavailable, or a
	 * call throws.
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		try {
			WifiManager wm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wm == null ? null : wm.getConnectionInfo();
			macAddress = wifiInfo == null ? "" : wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
		return macAddress;
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		// Width comes first, for example 1080*1920.
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}
}
