/*
 * Drives the SDK's public calls in the order an app would. It initialises, fetches the catalogue
 * and downloads the first two fonts. It then sets the first font on a TextView, lists the
 * downloaded fonts, deletes one and lists them again, against a FontCloudServer serving the
 * directory named by the fonts property. The class is its own listener; every callback except
 * progress raises answers. await turns the main looper by hand until answers reaches each step's
 * number, because the SDK posts every answer there.
 */
package com.galvovex.foundersdk;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterDownFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetFontListener;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterGetVisableFonts;
import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterInitListener;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontInfo;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FounderFont;
import com.galvovex.foundersdk.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;

import cloud.FontCloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays an app that uses the SDK against the font-cloud stand-in:
 * mvn -B test -Dtest=FontCenterExample [-Dfonts=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class FontCenterExample implements FontCenterInitListener, FontCenterGetFontListListener,
		FontCenterDownFontListener, FontCenterGetFontListener {
	private int answers = 0;
	private ArrayList<FontInfo> catalogue;
	private ArrayList<FounderFont> downloaded;

	@Test
	public void run() throws Exception {
		// Without -Dfonts the system DejaVu directory is served. The catalogue.get(1) call below
		// needs at least two fonts in whatever directory is used.
		FontCloudServer cloud = new FontCloudServer(0, new File(System.getProperty("fonts", "/usr/share/fonts/truetype/dejavu")));
		// This must be set before getInstance so that the SDK's requests go to this server.
		AppConfig.serverUrl = cloud.url();
		// Log output, which Logger writes while debug is on, goes to stdout.
		ShadowLog.stream = System.out;
		FontCenter.setDebug(true);
		Application app = RuntimeEnvironment.getApplication();

		FontCenter fc = FontCenter.getInstance(app, "example-app", "example-key");
		fc.onInit(this);
		await(1);
		fc.getFondList(app, this);
		await(2);
		// The ids come from the fetched catalogue, so await(2) must have filled it first.
		fc.downFont(app, catalogue.get(0).getFontId(), this);
		await(3);
		fc.downFont(app, catalogue.get(1).getFontId(), this);
		await(4);
		fc.getFont(new FounderFont(catalogue.get(0)), new TextView(app), this);
		await(5);
		printDownloaded(fc);
		fc.deleteFont(downloaded.get(0));
		printDownloaded(fc);
		cloud.stop();
	}

	/** Runs the main looper until that many answers have come. */
	private void await(int count) throws InterruptedException {
		// Counts are cumulative, so each await waits for exactly one more answer than the one
		// before. The loop gives up after 3000 rounds of about 10 ms each.
		for (int i = 0; answers < count; i++) {
			if (i == 3000) {
				throw new AssertionError("no answer");
			}
			// Robolectric's main looper runs posted callbacks only when it is idled, so no answer
			// arrives without this.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private void printDownloaded(FontCenter fc) {
		// run reads downloaded straight after this call, so the callback must have run by the time
		// getVisiableFontList returns.
		fc.getVisiableFontList(new FontCenterGetVisableFonts() {
			public void onSuccess(ArrayList<FounderFont> fonts) {
				downloaded = fonts;
				for (FounderFont f : fonts) {
					System.out.println("downloaded: " + f.getFontID() + " " + f.getFontName());
				}
			}
		});
	}

	public void onSuccess() {
		System.out.println("init: ok");
		answers++;
	}

	public void onFailed(int code, String msg) {
		System.out.println("failed: " + code + " " + msg);
		answers++;
	}

	public void onSuccess(ArrayList<FontInfo> fonts) {
		catalogue = fonts;
		for (FontInfo f : fonts) {
			System.out.println("cloud: " + f.getFontId() + " " + f.getFontName() + " " + f.getVersion());
		}
		answers++;
	}

	public void downloading(int fontID, int progress) {
		System.out.println("font " + fontID + ": " + progress + "%");
	}

	public void onSuccess(int fontID) {
		System.out.println("font " + fontID + " downloaded");
		answers++;
	}

	public void onSuccess(TextView view, Typeface typeface) {
		view.setTypeface(typeface);
		System.out.println("typeface set on the view");
		answers++;
	}

	public void onFailed() {
		System.out.println("font not on disk");
		answers++;
	}
}
