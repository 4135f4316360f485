/*
 * Sends one HTTP request per call on a new thread to AppConfig.serverUrl plus a path, reads the
 * whole reply as a UTF-8 JSON object, and posts the result to a ResponseListener. Each call ends
 * in exactly one of onResponse or onError. getInstance creates the shared instance lazily and does
 * not keep the Context it is given. FontListLoader builds the paths and bodies.
 */
package com.galvovex.foundersdk.ControllerCenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvovex.foundersdk.config.AppConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The process's one HTTP client for the font cloud. Requests run on a background thread; the
 * answer or the failure comes back on the main looper.
 */
public class AppController {
	private static AppController instance = null;

	public interface ResponseListener {
		void onResponse(JSONObject answer);

		void onError(String msg);
	}

	public static synchronized AppController getInstance(Context context) {
		if (instance == null) {
			instance = new AppController();
		}
		return instance;
	}

	/**
	 * GETs AppConfig.serverUrl + path, or POSTs body as JSON when it isn't null.
	 */
	public void request(final String path, final JSONObject body, final ResponseListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.serverUrl + path).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/json");
						OutputStream out = conn.getOutputStream();
						// The body has to be written before getInputStream, because that call
						// sends the request and reads the reply.
						out.write(body.toString().getBytes("UTF-8"));
						out.close();
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// read returns -1 at the end of the stream, which ends the loop; with a
					// 4096-byte buffer it does not return 0.
					for (int n; (n = in.read(buf)) > 0; ) {
						bytes.write(buf, 0, n);
					}
					in.close();
					answer = new JSONObject(bytes.toString("UTF-8"));
				} catch (Exception e) {
					// Any failure ends up here: connect or read errors, an error status
					// (getInputStream throws for it), or a reply that is not a JSON object. Only
					// its text reaches the listener.
					error = e.toString();
				}
				final JSONObject a = answer;
				final String err = error;
				// Posting to the main looper means listeners can touch views, and tests must turn
				// that looper before they see an answer.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (a != null) {
							listener.onResponse(a);
						} else {
							listener.onError(err);
						}
					}
				});
			}
		}).start();
	}
}
