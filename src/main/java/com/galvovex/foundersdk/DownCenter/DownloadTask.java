/*
 * Downloads one font's zip in two calls that must come in order. getDownloadRecord sends a HEAD
 * request, takes Content-Length and sizes the file at zipPath. start then splits the byte range
 * into threadNum slices and runs one thread per slice; each thread writes its Range response at
 * its own offset of the same file. Each written chunk posts that thread's byte count to the
 * listener on the main looper. The first failure, of the HEAD or of any thread, posts onFailed
 * once. The running counter clears downloading when the last thread ends.
 */
package com.galvovex.foundersdk.DownCenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvovex.foundersdk.CloudCenter.FontContactListener.FontCenterInnerListener;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one font's zip with several threads, each an HTTP Range request for its share.
 * Progress and failure are posted to the main looper.
 */
public class DownloadTask {
	private final int fontID;
	private final String url;
	private final String zipPath;
	private final int threadNum;
	private final FontCenterInnerListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean downloading = false;
	private AtomicBoolean failed;
	private AtomicInteger running;

	public DownloadTask(int fontID, String url, String zipPath, int threadNum, Context context, FontCenterInnerListener listener) {
		this.fontID = fontID;
		this.url = url;
		this.zipPath = zipPath;
		this.threadNum = threadNum;
		this.listener = listener;
	}

	public boolean isDownloading() {
		return downloading;
	}

	/**
	 * Asks the server for the zip's size and sizes zipPath to it. On failure it reports onFailed
	 * and returns null.
	 */
	public DownloadRecord getDownloadRecord() {
		// failed is reset here so that each attempt reports its own failure once.
		downloading = true;
		failed = new AtomicBoolean(false);
		try {
			HttpURLConnection conn = open();
			conn.setRequestMethod("HEAD");
			int size = conn.getContentLength();
			conn.disconnect();
			// A missing length reads as -1 and an empty file as 0; both count as failure.
			if (size <= 0) {
				throw new Exception("no size");
			}
			RandomAccessFile file = new RandomAccessFile(zipPath, "rw");
			// Sizing the file first lets every thread seek to its offset before the earlier bytes
			// are written.
			file.setLength(size);
			file.close();
			return new DownloadRecord(fontID, url, size);
		} catch (Exception e) {
			fail();
			return null;
		}
	}

	/**
	 * Starts threadNum threads over the record's bytes.
	 */
	public void start(DownloadRecord record) {
		int share = record.getTotalSize() / threadNum;
		running = new AtomicInteger(threadNum);
		for (int i = 0; i < threadNum; i++) {
			// Integer division leaves the remainder to the last thread. For example, 10 bytes over
			// 3 threads gives a share of 3 and the slices 0-2, 3-5 and 6-9.
			int end = i == threadNum - 1 ? record.getTotalSize() - 1 : (i + 1) * share - 1;
			download(i, i * share, end);
		}
	}

	private void download(final int threadID, final int start, final int end) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open();
					conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
					// Only 206 is accepted. A 200 would carry the whole file, which would overrun
					// the neighbouring slices from this offset.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						throw new Exception("no range");
					}
					InputStream in = conn.getInputStream();
					RandomAccessFile file = new RandomAccessFile(zipPath, "rw");
					file.seek(start);
					byte[] buf = new byte[8192];
					int done = 0;
					for (int n; (n = in.read(buf)) > 0; ) {
						file.write(buf, 0, n);
						done += n;
						// The copy into a final local lets the posted Runnable report this chunk's
						// total rather than a later one.
						final int size = done;
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.completeSize(threadID, fontID, size);
							}
						});
					}
					file.close();
					in.close();
					// A stream that ends early leaves part of the slice unwritten, so it counts as
					// a failure.
					if (done != end - start + 1) {
						throw new Exception("short read");
					}
				} catch (Exception e) {
					fail();
				}
				// This line runs after success and after failure alike, so the count reaches zero
				// only once every thread has ended.
				if (running.decrementAndGet() == 0) {
					downloading = false;
				}
			}
		}).start();
	}

	private HttpURLConnection open() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/** Reports onFailed once for the task. */
	private void fail() {
		downloading = false;
		if (failed.compareAndSet(false, true)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onFailed();
				}
			});
		}
	}
}
