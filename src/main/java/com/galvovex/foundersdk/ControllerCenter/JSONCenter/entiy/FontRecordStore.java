/*
 * Holds an app id and an app key, each set through its own setter.
 */
package com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy;

/**
 * The app's credentials.
 */
public class FontRecordStore {
	private String appId;
	private String appKey;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}
