/*
 * Writes a debug-level log line, tagged with the class's simple name, only while AppConfig.debug
 * is true.
 */
package com.galvovex.foundersdk.util;

import android.util.Log;

import com.galvovex.foundersdk.config.AppConfig;

public class Logger {
	public static void log(Class c, String msg) {
		if (AppConfig.debug) {
			Log.d(c.getSimpleName(), msg);
		}
	}
}
