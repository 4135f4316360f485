/*
 * Holds one download-history entry, set field by field, and turns it into a JSONObject with the
 * keys fontId, typeCode, typeName, time, message and status.
 */
package com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the download history.
 */
public class DownloadHistory {
	private int fontId;
	private String typeCode;
	private String typeName;
	private String time;
	private String message;
	private String status;

	public void setFontId(int fontId) {
		this.fontId = fontId;
	}

	public void setTypeCode(String typeCode) {
		this.typeCode = typeCode;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public JSONObject toJson() throws JSONException {
		// With org.json, put with a null value removes the key, so string fields that were never
		// set are left out of the object.
		return new JSONObject().put("fontId", fontId).put("typeCode", typeCode).put("typeName", typeName)
				.put("time", time).put("message", message).put("status", status);
	}
}
