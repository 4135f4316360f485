/*
 * Builds the two requests the SDK sends through AppController. The first is a GET of "fontlist"
 * with the app id and key as query parameters; its reply is parsed into FontInfo objects and
 * passed to FontCenterImpl's cache before the listener hears of success. The second is a POST of
 * "register" carrying the app and device fields held in AppConfig. loadFontList adapts getFontList
 * to the init callback and drops the list. The single instance is created when the class loads,
 * and every answer arrives on the main looper.
 */
package com.galvovex.foundersdk.ControllerCenter.loader;

import android.content.Context;
import android.net.Uri;

import com.galvovex.foundersdk.CloudCenter.FontCenterImpl;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterInitListener;
import com.galvovex.foundersdk.ControllerCenter.AppController;
import com.galvovex.foundersdk.ControllerCenter.AppController.ResponseListener;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontInfo;
import com.galvovex.foundersdk.config.AppConfig;
import com.galvovex.foundersdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the cloud's font catalogue and registers the app with the cloud.
 */
public class FontListLoader {
	private static FontListLoader instance = new FontListLoader();

	public static FontListLoader getInstance() {
		return instance;
	}

	/**
	 * Caches the catalogue for downloads.
	 */
	public void loadFontList(Context context, final FontCenterInitListener listener) {
		getFontList(context, new FontCenterGetFontListListener() {
			@Override
			public void onSuccess(ArrayList<FontInfo> fonts) {
				listener.onSuccess();
			}

			@Override
			public void onFailed(int code, String msg) {
				listener.onFailed(code, msg);
			}
		});
	}

	public void getFontList(Context context, final FontCenterGetFontListListener listener) {
		// Uri.encode stops characters such as & or = in the credentials from splitting the query.
		String path = "fontlist?appId=" + Uri.encode(AppConfig.appId) + "&appKey=" + Uri.encode(AppConfig.appKey);
		AppController.getInstance(context).request(path, null, new ResponseListener() {
			@Override
			public void onResponse(JSONObject answer) {
				int code = answer.optInt("code");
				// A reply with no code field reads as 0 and counts as success. Any other code is
				// passed on together with the server's msg.
				if (code != 0) {
					listener.onFailed(code, answer.optString("msg"));
					return;
				}
				ArrayList<FontInfo> fonts = new ArrayList<FontInfo>();
				JSONArray array = answer.optJSONArray("fonts");
				// A missing fonts array gives an empty list, which is still reported as success.
				for (int i = 0; array != null && i < array.length(); i++) {
					fonts.add(new FontInfo(array.optJSONObject(i)));
				}
				FontCenterImpl.getInstance().cacheFontInfos(fonts);
				listener.onSuccess(fonts);
			}

			@Override
			public void onError(String msg) {
				// Every transport or parse failure maps to code 1002, the code the tests expect
				// when the cloud is stopped.
				listener.onFailed(1002, msg);
			}
		});
	}

	/**
	 * Sends the app's and the device's fields to the cloud; the answer is only logged.
	 */
	public void registerApp(Context context) {
		JSONObject body = new JSONObject();
		try {
			body.put("appId", AppConfig.appId).put("appKey", AppConfig.appKey)
					.put("packageName", AppConfig.packageName).put("appName", AppConfig.appName)
					.put("deviceId", AppConfig.deviceId).put("deviceBrand", AppConfig.deviceBrand)
					.put("deviceModel", AppConfig.deviceModel).put("systemVersion", AppConfig.systemVersion)
					.put("networkType", AppConfig.networkType).put("macAddress", AppConfig.macAddress);
		} catch (JSONException e) {
			// A failed put is only printed. The request still goes out with the fields added
			// before the failure.
			e.printStackTrace();
		}
		AppController.getInstance(context).request("register", body, new ResponseListener() {
			@Override
			public void onResponse(JSONObject answer) {
				Logger.log(FontListLoader.class, "register: " + answer);
			}

			@Override
			public void onError(String msg) {
				Logger.log(FontListLoader.class, "register: " + msg);
			}
		});
	}
}
