package com.galvovex.foundersdk.DownCenter;

/**
 * One font's download: its zip's url and size.
 */
public class DownloadRecord {
	private int fontId;
	private String url;
	private int totalSize;

	public DownloadRecord(int fontId, String url, int totalSize) {
		this.fontId = fontId;
		this.url = url;
		this.totalSize = totalSize;
	}

	public int getFontId() {
		return fontId;
	}

	public int getTotalSize() {
		return totalSize;
	}
}
