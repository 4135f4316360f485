package com.galvovex.foundersdk.config;

/**
 * The SDK's settings and what init reads of the device and the app.
 */
public class AppConfig {
	/** The font cloud's base URL, ending in "/"; set by the app. */
	public static String serverUrl;
	public static boolean debug = false;

	public static String appId;
	public static String appKey;
	public static String deviceBrand;
	public static String deviceModel;
	public static String systemVersion;
	public static String deviceId;
	public static String networkType;
	public static String macAddress;
	public static String packageName;
	public static String appName;

	public static String fontsDirPath;
	public static String tempDirPath;
	public static String fontFileDirPath;
}
