/*
 * Keeps the set of downloaded fonts as one JSON object string under "local_fonts" in PrefsUtil's
 * preferences, keyed by the font id as text. Each call reloads and rewrites the whole object.
 * saveFont replaces any earlier entry with the same id, so a new version overwrites the old one.
 * getLocalFonts rebuilds FounderFont objects through FontInfo, and removeFont drops an id. A JSON
 * error is printed and leaves the store as it was.
 */
package com.galvovex.foundersdk.DownCenter;

import android.content.Context;

import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontInfo;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FounderFont;
import com.galvovex.foundersdk.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The record of downloaded fonts: a JSON object in SharedPreferences, keyed by font id.
 */
public class DownloadManager {
	private static final String KEY = "local_fonts";
	private static DownloadManager instance = null;
	private Context context;

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager();
		}
		// Keeping the application context stops the singleton from holding an Activity. Each
		// getInstance call replaces the stored context.
		instance.context = context.getApplicationContext();
		return instance;
	}

	private JSONObject load() throws JSONException {
		String s = PrefsUtil.getString(context, KEY);
		// When nothing is stored yet, the record reads as an empty object.
		return new JSONObject(s == null ? "{}" : s);
	}

	public void saveFont(FounderFont font) {
		try {
			JSONObject all = load();
			all.put(String.valueOf(font.getFontID()), new JSONObject().put("fontId", font.getFontID())
					.put("fontName", font.getFontName()).put("version", font.getVersion()));
			PrefsUtil.putString(context, KEY, all.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<FounderFont> getLocalFonts() {
		ArrayList<FounderFont> fonts = new ArrayList<FounderFont>();
		try {
			JSONObject all = load();
			for (Iterator<String> it = all.keys(); it.hasNext(); ) {
				fonts.add(new FounderFont(new FontInfo(all.getJSONObject(it.next()))));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fonts;
	}

	public void removeFont(String fontId) {
		try {
			JSONObject all = load();
			all.remove(fontId);
			PrefsUtil.putString(context, KEY, all.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
