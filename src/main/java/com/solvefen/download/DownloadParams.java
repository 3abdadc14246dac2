/*
 * Holds one download request. url is fixed at construction and rate is written by the download
 * package, while callers set the target directory, the resume offset and the notification id.
 */
package com.solvefen.download;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/**
 * What to download and where; it travels as an Intent extra.
 */
public class DownloadParams implements Serializable {
	final String url;
	public String packageName;
	public File fileDir;
	public int startPos;
	int rate;
	private int notificationID;

	public DownloadParams(String url, String packageName, File fileDir) {
		this.url = url;
		this.packageName = packageName;
		this.fileDir = fileDir;
	}

	/** The apk's name without ".apk": the URL's last segment. */
	public String getFilename() {
		String name = Uri.parse(url).getLastPathSegment();
		return name.endsWith(".apk") ? name.substring(0, name.length() - 4) : name;
	}

	/** The percentage reached. */
	public int getRate() {
		return rate;
	}

	public void setNotificationID(int notificationID) {
		this.notificationID = notificationID;
	}

	public int getNotificationID() {
		return notificationID;
	}
}
