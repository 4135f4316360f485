package com.galvovex.foundersdk.util;

public class PathConstants {
	// Set by FontCenterImpl.init from the package name
	public static String fontsDirSuffix;
	public static String tempDirSuffix;
	public static final String fontFileDirSuffix = "/fonts";
	public static String zipPassword = "";
	public static final String downloadHistoryKey = "download_history";
}
