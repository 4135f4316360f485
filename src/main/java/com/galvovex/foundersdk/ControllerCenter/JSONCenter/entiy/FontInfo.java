/*
 * Reads one catalogue entry from a JSON object. optInt and optString turn a missing key into 0 or
 * an empty string instead of throwing.
 */
package com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy;

import org.json.JSONObject;

/**
 * One font of the cloud's catalogue.
 */
public class FontInfo {
	private int fontId;
	private String fontName;
	private String version;
	private String downloadUrl;

	public FontInfo(JSONObject o) {
		fontId = o.optInt("fontId");
		fontName = o.optString("fontName");
		version = o.optString("version");
		downloadUrl = o.optString("downloadUrl");
	}

	public int getFontId() {
		return fontId;
	}

	public String getFontName() {
		return fontName;
	}

	public String getVersion() {
		return version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
