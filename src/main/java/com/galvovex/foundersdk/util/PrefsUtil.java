/*
 * Reads and writes strings in the app-private preferences file "foundersdk". getString returns
 * null for an absent key, and putString commits through apply, which writes to disk
 * asynchronously.
 */
package com.galvovex.foundersdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("foundersdk", Context.MODE_PRIVATE);
	}

	public static String getString(Context c, String key) {
		return prefs(c).getString(key, null);
	}

	public static void putString(Context c, String key, String value) {
		prefs(c).edit().putString(key, value).apply();
	}
}
