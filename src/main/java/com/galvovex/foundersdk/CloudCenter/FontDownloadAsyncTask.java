package com.galvovex.foundersdk.CloudCenter;

import android.os.AsyncTask;

import com.galvovex.foundersdk.DownCenter.DownloadRecord;
import com.galvovex.foundersdk.DownCenter.DownloadTask;

/**
 * Off the main thread, asks the server for the zip's size, records it for the progress and
 * starts the download's threads.
 */
class FontDownloadAsyncTask extends AsyncTask<DownloadTask, Void, Void> {
	private final FontCenterImpl owner;

	FontDownloadAsyncTask(FontCenterImpl owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground(DownloadTask... tasks) {
		DownloadRecord record = tasks[0].getDownloadRecord();
		if (record != null) {
			owner.downloadSizes.put(String.valueOf(record.getFontId()), record);
			tasks[0].start(record);
		}
		return null;
	}
}
