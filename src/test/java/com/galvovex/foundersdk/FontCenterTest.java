/*
 * Robolectric tests of the public FontCenter calls against a FontCloudServer that serves copies of
 * two DejaVu fonts, which the catalogue lists as ids 1 and 2. The inner Listener records each
 * callback as a string in events. next turns the main looper and returns the next event that is
 * not a progress line, so tests can assert on the order of answers. newProcess clears FontCenter's
 * static instance by reflection, while preferences and files stay. This is how the tests check
 * what survives a restart.
 */
package com.galvovex.foundersdk;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Looper;
import android.widget.TextView;

import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterDownFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetVisableFonts;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterInitListener;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontInfo;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FounderFont;
import com.galvovex.foundersdk.DownCenter.DownloadManager;
import com.galvovex.foundersdk.config.AppConfig;
import com.galvovex.foundersdk.util.PathConstants;
import com.galvovex.foundersdk.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cloud.FontCloudServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FontCenterTest {
	/**
	 * The tests need this system directory, with DejaVuSans.ttf and DejaVuSerif.ttf in it.
	 */
	private static final File DEJAVU = new File("/usr/share/fonts/truetype/dejavu");
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private FontCloudServer cloud;
	private Application app;
	/**
	 * All callbacks append here in the order they arrive; seen counts how many of them next has
	 * consumed.
	 */
	private final List<String> events = new ArrayList<String>();
	private int seen = 0;
	private ArrayList<FontInfo> catalogue;
	private TextView view;
	private Typeface typeface;

	/** Records each callback as a line of events. */
	private class Listener implements FontCenterInitListener, FontCenterGetFontListListener,
			FontCenterDownFontListener, FontCenterGetFontListener {
		public void onSuccess() {
			events.add("init");
		}

		public void onFailed(int code, String msg) {
			events.add("failed " + code + " " + msg);
		}

		public void onSuccess(ArrayList<FontInfo> fonts) {
			catalogue = fonts;
			events.add("list");
		}

		public void downloading(int fontID, int progress) {
			events.add(fontID + ":" + progress + "%");
		}

		public void onSuccess(int fontID) {
			events.add("done " + fontID);
		}

		public void onSuccess(TextView v, Typeface t) {
			view = v;
			typeface = t;
			events.add("font");
		}

		public void onFailed() {
			events.add("no font");
		}
	}

	private final Listener listener = new Listener();

	@Before
	public void setUp() throws Exception {
		File fonts = tmp.newFolder();
		for (String name : new String[] {"DejaVuSans.ttf", "DejaVuSerif.ttf"}) {
			Files.copy(new File(DEJAVU, name).toPath(), new File(fonts, name).toPath());
		}
		// Each test gets a new server over its own temporary copy of the two fonts, and tearDown
		// stops it.
		cloud = new FontCloudServer(0, fonts);
		// This must be set before any FontCenter call, because AppController builds every URL from
		// it.
		AppConfig.serverUrl = cloud.url();
		app = RuntimeEnvironment.getApplication();
		// This runs before each test, so a FontCenter left by an earlier test is never reused.
		newProcess();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	/** Drops the static state that a new app process would not have. */
	private void newProcess() throws Exception {
		Field f = FontCenter.class.getDeclaredField("fontCenter");
		f.setAccessible(true);
		// Passing null as the target is how reflection writes a static field, and here it writes
		// null into it.
		f.set(null, null);
	}

	/** Runs the main looper until an answer other than progress comes, and returns it. */
	private String next() throws Exception {
		// next tries up to 1000 rounds of about 10 ms each. It skips progress events but still
		// consumes them, so later calls do not see them again.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			while (seen < events.size()) {
				String e = events.get(seen++);
				if (!e.endsWith("%")) {
					return e;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no answer after " + events);
	}

	private FontCenter init(String appId, String appKey) {
		FontCenter fc = FontCenter.getInstance(app, appId, appKey);
		fc.onInit(listener);
		return fc;
	}

	/**
	 * Inits with id and key, then downloads each id in turn and asserts that each one finishes
	 * before the next starts. With no ids it only inits.
	 */
	private FontCenter initAndDownload(int... ids) throws Exception {
		FontCenter fc = init("id", "key");
		assertEquals("init", next());
		for (int id : ids) {
			fc.downFont(app, id, listener);
			assertEquals("done " + id, next());
		}
		return fc;
	}

	private ArrayList<FounderFont> visible(FontCenter fc) {
		final ArrayList<FounderFont> out = new ArrayList<FounderFont>();
		// out is returned right after the call, so this helper counts on getVisiableFontList
		// answering synchronously. No looper turn happens here.
		fc.getVisiableFontList(new FontCenterGetVisableFonts() {
			public void onSuccess(ArrayList<FounderFont> fonts) {
				out.addAll(fonts);
			}
		});
		return out;
	}

	private File ttf(int id) {
		// Expected name of the unpacked font file: the id, the version 1.0, then _font.ttf. Id 1
		// gives 1_1.0_font.ttf.
		return new File(AppConfig.fontFileDirPath, id + "_1.0_font.ttf");
	}

	@Test
	public void initRegistersTheApp() throws Exception {
		init("id", "key");
		assertEquals("init", next());
		// The register POST is separate from init's answer and may reach the server later, so this
		// polls the server's list for up to about 5 seconds.
		for (int i = 0; i < 500 && cloud.registrations.isEmpty(); i++) {
			Thread.sleep(10);
		}
		JSONObject sent = new JSONObject(cloud.registrations.get(0));
		assertEquals("id", sent.getString("appId"));
		assertEquals(app.getPackageName(), sent.getString("packageName"));
		assertEquals(Build.MODEL, sent.getString("deviceModel"));
	}

	@Test
	public void initFailsWithoutCredentialsOrCloud() throws Exception {
		init("", "key");
		// An empty app id is refused with code 1001. After newProcess, a stopped cloud makes the
		// catalogue request fail with 1002, the transport-error code from FontListLoader.
		assertTrue(next().startsWith("failed 1001 "));
		newProcess();
		cloud.stop();
		init("id", "key");
		assertTrue(next().startsWith("failed 1002 "));
	}

	@Test
	public void fontListHoldsEveryFontOfTheCloud() throws Exception {
		FontCenter fc = initAndDownload();
		fc.getFondList(app, listener);
		assertEquals("list", next());
		assertEquals(2, catalogue.size());
		FontInfo f = catalogue.get(1);
		// Checks every field of the second entry, including a download URL made of the server URL
		// followed by font/ and the id.
		assertEquals("2 DejaVuSerif 1.0 " + cloud.url() + "font/2", f.getFontId() + " " + f.getFontName() + " " + f.getVersion() + " " + f.getDownloadUrl());
	}

	@Test
	public void debugSwitchesTheLog() {
		// Only the getInstance call made while debug is on should leave a log line under the
		// FontCenter tag.
		FontCenter.setDebug(true);
		FontCenter.getInstance();
		FontCenter.setDebug(false);
		FontCenter.getInstance();
		assertEquals(1, ShadowLog.getLogsForTag("FontCenter").size());
	}

	@Test
	public void downloadPutsTheFontInPlaceAndRecordsIt() throws Exception {
		initAndDownload(1, 2);
		// Font 1's progress must reach 100 percent. next skips these lines, but they stay in
		// events.
		assertTrue(events.contains("1:100%"));
		// The result must equal the source font byte for byte, which checks that the slices
		// written by separate threads and the unzip rebuilt it whole.
		assertArrayEquals(Files.readAllBytes(new File(DEJAVU, "DejaVuSans.ttf").toPath()), Files.readAllBytes(ttf(1).toPath()));
		// Neither the zip nor the font's temp directory may remain after unpacking.
		assertFalse(new File(AppConfig.fontsDirPath, "Font_1_1.0.zip").exists());
		assertFalse(new File(AppConfig.tempDirPath + 1).exists());
		// One history entry per download, in order of download; status "1" marks a success.
		JSONArray history = new JSONArray(PrefsUtil.getString(app, PathConstants.downloadHistoryKey));
		assertEquals(2, history.length());
		assertEquals("1", history.getJSONObject(1).getString("status"));
	}

	@Test
	public void downloadFailsForUnknownFontOrLostCloud() throws Exception {
		FontCenter fc = initAndDownload();
		fc.downFont(app, 9, listener);
		// For a download failure the code passed is the font id, here 9.
		assertEquals("failed 9 fontId is null", next());
		cloud.stop();
		fc.downFont(app, 1, listener);
		assertEquals("failed 1 network error", next());
		JSONArray history = new JSONArray(PrefsUtil.getString(app, PathConstants.downloadHistoryKey));
		// A failed download is recorded with status "0", and no font file is left behind.
		assertEquals("0", history.getJSONObject(0).getString("status"));
		assertFalse(ttf(1).exists());
	}

	@Test
	public void downloadedFontsStayListedWhileTheirFileIsThere() throws Exception {
		initAndDownload(1);
		// After a restart, the stored record and the file on disk bring font 1 back into the
		// visible list with its name.
		newProcess();
		FontCenter fc = initAndDownload();
		ArrayList<FounderFont> fonts = visible(fc);
		assertEquals(Collections.singletonList(new FounderFont(1, "1.0")), fonts);
		assertEquals("DejaVuSans", fonts.get(0).getFontName());
		// With the file deleted, a fresh process lists no fonts.
		ttf(1).delete();
		newProcess();
		assertTrue(visible(initAndDownload()).isEmpty());
	}

	@Test
	public void getFontGivesTheViewATypeface() throws Exception {
		FontCenter fc = initAndDownload(1);
		TextView v = new TextView(app);
		// Equality uses id and version, so a new object with 1 and "1.0" names the downloaded
		// font. Font 2 was never downloaded and gets the failure callback.
		fc.getFont(new FounderFont(1, "1.0"), v, listener);
		assertEquals("font", next());
		assertSame(v, view);
		assertNotNull(typeface);
		fc.getFont(new FounderFont(2, "1.0"), v, listener);
		assertEquals("no font", next());
	}

	@Test
	public void deletedFontIsGoneAndCanComeAgain() throws Exception {
		FontCenter fc = initAndDownload(1);
		// Deleting must remove the file, the visible entry and the DownloadManager record
		// together.
		fc.deleteFont(visible(fc).get(0));
		assertFalse(ttf(1).exists());
		assertTrue(visible(fc).isEmpty());
		assertTrue(DownloadManager.getInstance(app).getLocalFonts().isEmpty());
		fc.getFondList(app, listener);
		assertEquals("list", next());
		fc.downFont(app, 1, listener);
		assertEquals("done 1", next());
		// Downloading again brings back exactly one entry, with no leftover duplicate.
		assertEquals(Arrays.asList(new FounderFont(1, "1.0")), visible(fc));
	}

	@Test
	public void clearAllDeletesEveryFont() throws Exception {
		FontCenter fc = initAndDownload(1, 2);
		fc.clearAll();
		assertTrue(visible(fc).isEmpty());
		// clearAll leaves the font file directory in place but empty.
		assertEquals(0, new File(AppConfig.fontFileDirPath).list().length);
	}
}
