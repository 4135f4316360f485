/*
 * Declares the callback interfaces that the SDK's calls answer through: init, the cloud catalogue,
 * the list of downloaded fonts, a Typeface for a given TextView, and a font download with
 * progress. FontCenterInnerListener is fed by DownloadTask's threads through the main looper.
 */
package com.galvovex.foundersdk.CloudCenter;

import android.graphics.Typeface;
import android.widget.TextView;

import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FontInfo;
import com.galvovex.foundersdk.ControllerCenter.JSONCenter.entiy.FounderFont;

import java.util.ArrayList;

/**
 * The callbacks of FontCenter's calls.
 */
public interface FontContactListener {
	interface FontCenterInitListener {
		void onSuccess();

		void onFailed(int code, String msg);
	}

	interface FontCenterGetFontListListener {
		void onSuccess(ArrayList<FontInfo> fonts);

		void onFailed(int code, String msg);
	}

	interface FontCenterGetVisableFonts {
		void onSuccess(ArrayList<FounderFont> fonts);
	}

	interface FontCenterGetFontListener {
		void onSuccess(TextView view, Typeface typeface);

		void onFailed();
	}

	interface FontCenterDownFontListener {
		void downloading(int fontID, int progress);

		void onSuccess(int fontID);

		void onFailed(int code, String msg);
	}

	/** Reports of one download's threads, on the main thread. */
	interface FontCenterInnerListener {
		/**
		 * size is that thread's running total of bytes written so far, not the size of the chunk
		 * just written.
		 */
		void completeSize(int threadID, int fontID, int size);

		void onFailed();
	}
}
