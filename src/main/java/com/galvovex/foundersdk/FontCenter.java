/*
 * Public entry point that wraps FontCenterImpl behind a static singleton holding the context and
 * credentials. Callers must first use getInstance with a context and credentials, then call
 * onInit(listener), which fetches the shared FontCenterImpl and runs its init. Every other method
 * delegates to that object, which stays null until onInit(listener) has run.
 */
package com.galvovex.foundersdk;

import android.content.Context;
import android.widget.TextView;

import com.galvovex.foundersdk.CloudCenter.FontCenterImpl;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterDownFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetVisableFonts;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterInitListener;
import com.galvovex.foundersdk.ControllerCenter.AppController;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FounderFont;
import com.galvovex.foundersdk.config.AppConfig;
import com.galvovex.foundersdk.util.Logger;

import java.util.ArrayList;

public class FontCenter {
	private static FontCenter fontCenter = null;
	/**
	 * Set only by onInit(listener); every delegating method uses it.
	 */
	private static FontCenterImpl fontCenterImplement = null;
	private static Context context;
	private static String appId;
	private static String appKey;

	private FontCenter(Context context) {
		FontCenter.context = context;
	}

	private FontCenter(Context context, String appId, String appKey) {
		AppController.getInstance(context);
	}

	public static void setDebug(boolean debug) {
		AppConfig.debug = debug;
	}

	/**
	 * Logs and returns null until the three-argument getInstance has run.
	 */
	public static FontCenter getInstance() {
		if (fontCenter == null) {
			Logger.log(FontCenter.class, "\u672a\u521d\u59cb\u5316\u6210\u529f");
		}
		return fontCenter;
	}

	/**
	 * The first call wins: later calls return the same object and ignore their context and
	 * credentials.
	 */
	public static FontCenter getInstance(Context c, String appId, String appKey) {
		synchronized (FontCenter.class) {
			if (fontCenter == null) {
				fontCenter = new FontCenter(c);
				FontCenter.appId = appId;
				FontCenter.appKey = appKey;
			}
		}
		return fontCenter;
	}

	public void onInit(FontCenterInitListener listener) {
		fontCenterImplement = FontCenterImpl.getInstance();
		// Assigned before delegating because the four-argument overload reads it.
		onInit(context, appId, appKey, listener);
	}

	/**
	 * Can pass credentials other than the stored ones, but needs onInit(listener) to have set
	 * fontCenterImplement first.
	 */
	public void onInit(Context c, String appId, String appKey, FontCenterInitListener listener) {
		fontCenterImplement.init(c, appId, appKey, listener);
	}

	/**
	 * 获取字体库列表
	 */
	public void getFondList(Context c, FontCenterGetFontListListener listener) {
		fontCenterImplement.getFontList(c, listener);
	}

	/**
	 * 获取本地已下载完成,尚未删除的字体列表
	 */
	public void getVisiableFontList(FontCenterGetVisableFonts listener) {
		fontCenterImplement.getVisibleFonts(listener);
	}

	public void getCloudFont(FontCenterGetFontListener listener) {
	}

	/**
	 * 下载字体
	 *
	 * @param id       fontID
	 */

	public void downFont(Context c, int id, FontCenterDownFontListener listener) {
		// Progress and results go to whichever listener the latest downFont call passed in.
		fontCenterImplement.downloadFont(c, id, listener);
	}

	public void getFont(FounderFont f, TextView v, FontCenterGetFontListener listener) {
		fontCenterImplement.loadFont(f, v, listener);
	}

	public void deleteFont(FounderFont font) {
		fontCenterImplement.deleteFont(font);
	}

	public void clearAll() {
		// getVisibleFonts calls back at once, so all fonts are deleted before clearAll returns.
		fontCenterImplement.getVisibleFonts(new FontCenterGetVisableFonts() {
			@Override
			public void onSuccess(ArrayList<FounderFont> fonts) {
				// deleteFont replaces the visible list, so this one stays whole
				for (FounderFont font : fonts) {
					deleteFont(font);
				}
			}
		});
	}

}
