/*
 * Static readers of device and app facts. Brand, model and OS release come from android.os.Build,
 * and the device id is the ANDROID_ID secure setting. Network type and MAC address come from the
 * connectivity and Wi-Fi services, and the package and app name come from the Context.
 */
package com.galvovex.foundersdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfo {
	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getSystemVersion(Context c) {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceId(Context c) {
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getNetworkType(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo().getTypeName();
	}

	public static String getMacAddress(Context c) {
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	public static String getPackageName(Context c) {
		return c.getPackageName();
	}

	public static String getAppName(Context c) {
		// loadLabel falls back to the package name when the app has no label.
		return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
	}
}
