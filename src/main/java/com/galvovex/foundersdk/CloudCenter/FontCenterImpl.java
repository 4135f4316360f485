/*
 * Keeps the SDK's font state in one shared instance. init records device and app details in
 * AppConfig, derives the storage paths, prunes local fonts and passes the listener to
 * FontListLoader. cacheFontInfos fills fontInfoMap with fonts that can be downloaded, and
 * downloadFont looks fonts up there, reuses a running DownloadTask per URL and lets
 * FontDownloadCallback report progress and finish the install. visibleFonts holds downloaded fonts
 * whose .ttf files still exist, and loadFont and deleteFont find files by the same
 * id_version_font.ttf name. init must run before the download, list and delete methods, since they
 * rely on downloadManager and the AppConfig paths.
 */
package com.galvovex.foundersdk.CloudCenter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterDownFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetVisableFonts;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterInitListener;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.DownloadHistory;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontInfo;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontRecordStore;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FounderFont;
import com.galvovex.foundersdk.ControllerCenter.loader.FontListLoader;
import com.galvovex.foundersdk.DownCenter.DownloadManager;
import com.galvovex.foundersdk.DownCenter.DownloadRecord;
import com.galvovex.foundersdk.DownCenter.DownloadTask;
import com.galvovex.foundersdk.config.AppConfig;
import com.galvovex.foundersdk.util.DeviceInfo;
import com.galvovex.foundersdk.util.Logger;
import com.galvovex.foundersdk.util.PathConstants;
import com.galvovex.foundersdk.util.PrefsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class FontCenterImpl {
	/**
	 * Created when the class loads, so getInstance normally just returns this object.
	 */
	private static FontCenterImpl instance = new FontCenterImpl();
	private FontRecordStore credentials = null;
	/**
	 * Keyed by download URL, so repeated requests for one URL reuse the running task. The
	 * callback removes a task once it ends.
	 */
	static Map<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>(); // 存储各URL下载任务
	/**
	 * Keyed by font ID as a string. FontDownloadCallback reads the total size from here to turn
	 * byte counts into percentages, so a record must exist before a task reports progress.
	 */
	static Map<String, DownloadRecord> downloadSizes = new HashMap<String, DownloadRecord>(); // 存储各字体下载大小
	/**
	 * Set by init. Most methods assume it is there; only deleteFont checks it for null.
	 */
	DownloadManager downloadManager;
	/**
	 * Holds only the listener from the latest downloadFont call, and every download callback
	 * reports to it. A newer call therefore takes over the progress reports of an earlier running
	 * download.
	 */
	FontCenterDownFontListener downloadListener = null;

	/**
	 * Maps font ID to FontInfo for fonts that can still be downloaded. It stays null until
	 * cacheFontInfos runs, and an entry is removed once its font is installed.
	 */
	HashMap fontInfoMap = null;
	/**
	 * Replaced as a whole by refreshLocalFonts, and appended to by downloadFont and
	 * FontDownloadCallback. It is null until init or getVisibleFonts fills it.
	 */
	volatile ArrayList<FounderFont> visibleFonts;

	/**
	 * The class-level lock keeps two threads from each creating an instance if the field is ever
	 * null.
	 */
	public static FontCenterImpl getInstance() {
		synchronized (FontCenterImpl.class) {
			if (instance == null) {
				instance = new FontCenterImpl();
			}
		}
		return instance;
	}

	/**
	 * Creates the store on the first call; later calls overwrite both values on the same object.
	 */
	public void setCredentials(String appId, String appKey) {
		if (credentials == null) {
			credentials = new FontRecordStore();
		}
		credentials.setAppId(appId);
		credentials.setAppKey(appKey);
	}

	/**
	 * Replaces all earlier entries rather than merging. If two entries share an ID the later one
	 * wins, and an element that is not a FontInfo throws ClassCastException during the loop.
	 */
	public void cacheFontInfos(ArrayList li) {
		if (fontInfoMap == null) {
			fontInfoMap = new HashMap();
		} else {
			fontInfoMap.clear();
		}

		for (FontInfo f : (ArrayList<FontInfo>) li) {
			fontInfoMap.put(f.getFontId(), f);
		}
	}

	public void init(Context context, String appId, String appKey, FontCenterInitListener listener) {

		// Empty or null credentials fail with code 1001 before any AppConfig field changes.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			listener.onFailed(1001, "\u521d\u59cb\u5316\u5931\u8d25");
			return;
		}

		AppConfig.appId = appId;
		AppConfig.appKey = appKey;
		AppConfig.deviceBrand = DeviceInfo.getBrand();
		AppConfig.deviceModel = DeviceInfo.getModel();
		AppConfig.systemVersion = DeviceInfo.getSystemVersion(context);
		try {
			AppConfig.deviceId = DeviceInfo.getDeviceId(context);
			AppConfig.networkType = DeviceInfo.getNetworkType(context);
			AppConfig.macAddress = DeviceInfo.getMacAddress(context);
		} catch (Exception e) {
			// 出错时统一设置为空字符串
			AppConfig.deviceId = "";
			AppConfig.networkType = "";
			AppConfig.macAddress = "";
		}

		AppConfig.packageName = DeviceInfo.getPackageName(context);
		AppConfig.appName = DeviceInfo.getAppName(context);
		// The path suffixes depend on packageName, so these lines must follow its assignment. For
		// package com.example.app the fonts directory is the external storage root plus
		// /Android/data/com.example.app/files/fonds/.
		PathConstants.fontsDirSuffix = "/Android/data/" + AppConfig.packageName + "/files/fonds/";
		PathConstants.tempDirSuffix = "/Android/data/" + AppConfig.packageName + "/files/temp/";
		AppConfig.fontsDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.fontsDirSuffix;
		AppConfig.tempDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.tempDirSuffix;
		// fontFileDirSuffix is not set here; it is used from PathConstants as it is.
		AppConfig.fontFileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + PathConstants.fontFileDirSuffix;

		Logger.log(FontCenterImpl.class, "\u672c\u5730\u6570\u636e\u521d\u59cb\u5316\u5b8c\u6bd5");

		// refreshLocalFonts calls downloadManager and reads fontFileDirPath, so it must run after
		// both are set.
		downloadManager = DownloadManager.getInstance(context);
		// 从本地剔除无效字体
		refreshLocalFonts();

		// Apart from the empty-credentials case, the listener is not called here; it is passed on
		// to loadFontList.
		FontListLoader.getInstance().loadFontList(context, listener);

		FontListLoader.getInstance().registerApp(context);
	}


	/**
	 * Starts from the records in downloadManager and keeps only those with a matching .ttf on
	 * disk, deleting files that have no record. The result is a new list, not an edit of the old
	 * one.
	 */
	private void refreshLocalFonts() {
		visibleFonts = downloadManager.getLocalFonts();
		Logger.log(getClass(), "\u83b7\u53d6\u53ef\u7528\u5217\u8868->" + visibleFonts.toString());
		visibleFonts = filterLocalFonts(visibleFonts);
		Logger.log(getClass(), "\u68c0\u6d4b\u540e,\u83b7\u53d6\u53ef\u7528\u5217\u8868->" + visibleFonts.toString());
	}

	/**
	 * 显示全部字体列表
	 */
	public void getFontList(Context context, FontCenterGetFontListListener listener) {
		FontListLoader.getInstance().getFontList(context, listener);
	}

	/**
	 * 显示已下载字体列表
	 */
	public void getVisibleFonts(FontCenterGetVisableFonts listener) {
		// Builds the list on first use. The listener is called at once on the caller's thread with
		// the shared list itself.
		if (visibleFonts == null) {
			refreshLocalFonts();
		}
		listener.onSuccess(visibleFonts);
	}

	public void downloadFont(Context context, int fontID, FontCenterDownFontListener listener) {
		// fontInfoMap 只存储尚未下载完成的字体信息
		FontInfo targetInfo = (FontInfo) fontInfoMap.get(fontID);
		// Set before the lookup, so even a failing call becomes the listener for later progress.
		downloadListener = listener;

		if (targetInfo == null) {
			listener.onFailed(fontID, "fontId is null");
			return;
		}

		final String url = targetInfo.getDownloadUrl();
		final String version = targetInfo.getVersion();
		Logger.log(FontCenterImpl.class, "\u4e0b\u8f7d\u5730\u5740:" + url);

		File file = new File(AppConfig.fontsDirPath);
		// For font 12 at version 1.0 the archive is Font_12_1.0.zip in the fonts directory, and
		// the installed file is 12_1.0_font.ttf in the font file directory.
		final String zipPath = file + "/Font_" + fontID + "_" + version + ".zip";
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(AppConfig.fontFileDirPath);
		if (!file.exists()) {
			file.mkdirs();
		}

		File targetFile = new File(AppConfig.fontFileDirPath + "/" + fontID + "_" + targetInfo.getVersion() + "_font.ttf");
		// An existing .ttf is taken as installed: the record and the visible list are updated and
		// success is reported without any download.
		if (targetFile.exists()) {
			FounderFont targetFont = new FounderFont(targetInfo);
			downloadManager.saveFont(targetFont);
			if (!visibleFonts.contains(targetFont)) {
				visibleFonts.add(targetFont);
			}
			fontInfoMap.remove(targetInfo.getFontId());
			listener.onSuccess(fontID);
			return;
		}

		File zipFile = new File(zipPath);
		// A leftover archive at this path is removed before the download starts.
		if (zipFile.exists()) {
			zipFile.delete();
		}

		// Two threads match the two slots FontDownloadCallback keeps per font.
		int threadNum = 2; // 线程数
		DownloadTask downloadTask = downloadTasks.get(url);
		// A new callback is made on each call, but only a newly built task receives it.
		FontDownloadCallback callBack = new FontDownloadCallback(this, zipPath, targetInfo, context);
		// A finished task keeps its old callback's sizes, so only a running one is reused.
		if (downloadTask == null || !downloadTask.isDownloading()) {
			downloadTask = new DownloadTask(fontID, url, zipPath, threadNum, context, callBack);
			downloadTasks.put(url, downloadTask);
		}

		// A download already running for this URL is left alone; its progress now goes to the
		// listener stored above.
		if (downloadTask.isDownloading()) {
			return;
		}
		// 启动下载
		new FontDownloadAsyncTask(this).executeOnExecutor(Executors.newCachedThreadPool(), downloadTask);
	}

	/**
	 * Appends one entry per call to a JSON array kept in preferences. A missing or empty value
	 * starts a new array, the type code is always 1, and the status is 1 on success and 0 on
	 * failure.
	 */
	public void recordDownload(Context c, FontInfo targetInfo, boolean succ){
		// 下载历史记录，不论成功或失败均存在本地
		String history = PrefsUtil.getString(c, PathConstants.downloadHistoryKey);
		if (history == null || history.isEmpty()) {
			history = "[]";
		}
		try {
			// If the stored text is not valid JSON, the exception is caught and nothing is
			// written, so the old history stays and the new entry is lost.
			JSONArray array = new JSONArray(history);
			DownloadHistory dh = new DownloadHistory();
			dh.setFontId(targetInfo.getFontId());
			dh.setTypeCode("1");
			dh.setTypeName("\u4e0b\u8f7d");
			dh.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
			if (succ) {
				dh.setMessage("\u6210\u529f");
				dh.setStatus("1");
			} else {
				dh.setMessage("\u7f51\u7edc\u5f02\u5e38\u4e2d\u65ad");
				dh.setStatus("0");
			}
			array.put(dh.toJson());
			PrefsUtil.putString(c, PathConstants.downloadHistoryKey, array.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks for the same id_version_font.ttf name that downloadFont installs. The TextView is only
	 * handed through to the listener, which is called synchronously in both branches.
	 */
	public void loadFont(FounderFont targetFont, TextView targetV, FontCenterGetFontListener listener) {
		File targetFile = new File(AppConfig.fontFileDirPath + "/"
				+ targetFont.getFontID() + "_" + targetFont.getVersion() + "_font.ttf");
		if (targetFile.exists()) {
			Typeface fontStyle = Typeface.createFromFile(targetFile);
			listener.onSuccess(targetV, fontStyle);
		} else {
			listener.onFailed();
		}
	}

	/**
	 * 删除本地指定字体（包括已解压的文件 id + "_" + version + "_font.ttf"以及压缩包 "Font_" + id + "_" + version + ".zip"）
	 */
	public void deleteFont(FounderFont font) {
		File targetFile = new File(AppConfig.fontFileDirPath + "/"
				+ font.getFontID() + "_" + font.getVersion() + "_font.ttf");
		if (targetFile.exists()) {
			targetFile.delete();
		}

		File zipFile = new File(AppConfig.fontsDirPath + "/" + "Font_"
				+ font.getFontID() + "_" + font.getVersion() + ".zip");
		if (zipFile.exists()) {
			zipFile.delete();
		}

		// The record is removed by ID alone, whatever its version.
		if (downloadManager != null) {
			downloadManager.removeFont(String.valueOf(font.getFontID()));
		}

		// Only a listed font triggers a refresh, which swaps in a new visibleFonts list rather
		// than changing the old one.
		if (visibleFonts.contains(font)) {
			refreshLocalFonts();
		}
	}

	/**
	 * 删除本地已不在可用列表中的字体文件及其压缩包,并清空压缩包目录
	 *
	 * @param authorizedFonts 可用字体列表
	 */
	private ArrayList filterLocalFonts(ArrayList<FounderFont> authorizedFonts) {
		File fontFileDir = new File(AppConfig.fontFileDirPath);
		File zipDir = new File(AppConfig.fontsDirPath);
		Logger.log(FontCenterImpl.class, "\u5730\u5740-->" + fontFileDir);

		ArrayList<FounderFont> fontList = new ArrayList<FounderFont>();
		// 检查字体目录下的字体是否仍在可用列表中
		if (!fontFileDir.exists()) {
			fontFileDir.mkdirs();
		} else if (fontFileDir.listFiles() != null) {
			for (File targetFontFile : fontFileDir.listFiles()) {
				String fileName = targetFontFile.getName();
				// Names are split on underscores, so 12_1.0_font.ttf gives ID 12 and version 1.0.
				// A name with no underscore, or a non-numeric first part, throws and the exception
				// propagates out of refreshLocalFonts.
				String strID = fileName.split("_")[0];
				String version = fileName.split("_")[1];
				Logger.log(FontCenterImpl.class, fileName + "," + strID);
				FounderFont font = new FounderFont(Integer.valueOf(strID), version);
				// The probe is built only from the name parts. When it matches, the stored record
				// is kept instead, so the list carries the record's full data.
				if (authorizedFonts.contains(font)) {
					// 仍有效,保留
					fontList.add(authorizedFonts.get(authorizedFonts.indexOf(font)));
				} else {
					Logger.log(getClass(), "\u5220\u9664\u672c\u5730\u6570\u636e-->" + font);
					targetFontFile.delete();

					// 同时删除已存在的zip包
					File zipFile = new File(AppConfig.fontsDirPath + "/" + "Font_" + strID + "_" + version + ".zip");
					if (zipFile.exists()) {
						zipFile.delete();
					}

					// The record goes with the file, so downloadManager no longer reports the
					// font.
					downloadManager.removeFont(strID);
				}
			}
		}

		// 清空压缩包目录
		if (!zipDir.exists()) {
			// Every file in the archive directory is deleted, whether or not its font is kept.
			zipDir.mkdirs();
		} else if (zipDir.listFiles() != null) {
			for (File file : zipDir.listFiles()) {
				file.delete();
			}
		}

		// The order follows listFiles, which Java does not define.
		return fontList;
	}
}
