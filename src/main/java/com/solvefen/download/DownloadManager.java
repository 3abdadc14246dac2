/*
 * Keeps one process-wide manager that fetches an apk for each request on a new thread and tracks
 * each fetch by package name, so screens can poll its progress. fetch first asks the server for
 * the size with HEAD. If a file of exactly that size already exists, it only reports it through
 * onApkExist. Otherwise it GETs the file, resuming from startPos with a Range header when one is
 * set. Every whole-percent change is written to both the task and its params and posts onRefresh.
 */
package com.solvefen.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads apks on background threads. The download listener is called on that thread; the
 * refresh listener on the main thread.
 */
public class DownloadManager {
	private static DownloadManager sInstance = null;
	/**
	 * Keyed by packageName, so a second download for the same package replaces the entry and
	 * getDownloadTask returns only the latest one.
	 */
	private final Map<String, DownloadTask> mTasks = new HashMap<String, DownloadTask>();
	/**
	 * Bound to the main looper, so every IUiCallBack call made by this class runs on the UI
	 * thread, whichever thread posted it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private IUiCallBack mRefreshListener = null;

	public interface IDownloadLinstener {
		void onStartDownload(String urlString);

		void onDownloadCompleted(String urlString, File file);
	}

	public interface IUiCallBack {
		void onRefresh();

		void onApkExist(DownloadTask task, File apkFile);
	}

	public static class DownloadTask {
		/** 0 to 100 */
		public int rate = 0;
		/** bytes */
		public long fileSize = 0;
		private final DownloadParams mParams;

		DownloadTask(DownloadParams params) {
			mParams = params;
		}

		public DownloadParams getDownloadParams() {
			return mParams;
		}
	}

	/**
	 * The context is ignored. The first call creates the instance and later calls return that same
	 * instance.
	 */
	public static synchronized DownloadManager getInstanse(Context context) {
		if (sInstance == null) {
			sInstance = new DownloadManager();
		}
		return sInstance;
	}

	public void setOnRefreshListener(IUiCallBack listener) {
		mRefreshListener = listener;
	}

	public synchronized DownloadTask getDownloadTask(String packageName) {
		return mTasks.get(packageName);
	}

	public void download(Context context, final DownloadParams params, final IDownloadLinstener listener) {
		final DownloadTask task = new DownloadTask(params);
		synchronized (this) {
			mTasks.put(params.packageName, task);
		}
		new Thread() {
			@Override
			public void run() {
				try {
					fetch(task, listener);
				} catch (IOException e) {
					Log.e("DownloadManager", "download failed: " + params.url, e);
				}
			}
		}.start();
	}

	private void fetch(final DownloadTask task, IDownloadLinstener listener) throws IOException {
		DownloadParams params = task.getDownloadParams();
		final File file = new File(params.fileDir, params.getFilename() + ".apk");
		HttpURLConnection conn = (HttpURLConnection) new URL(params.url).openConnection();
		conn.setRequestMethod("HEAD");
		long length = conn.getContentLengthLong();
		conn.disconnect();
		// An equal size counts as complete: a 1000-byte file against a 1000-byte HEAD length is
		// offered instead of fetched. The download listener is never called in that case.
		if (file.exists() && file.length() == length) {
			task.fileSize = length;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mRefreshListener != null) {
						mRefreshListener.onApkExist(task, file);
					}
				}
			});
			return;
		}
		params.fileDir.mkdirs();
		conn = (HttpURLConnection) new URL(params.url).openConnection();
		if (params.startPos > 0) {
			conn.setRequestProperty("Range", "bytes=" + params.startPos + "-");
		}
		// Only a 206 reply means the server honoured Range, and then the total counts from
		// startPos. For example, startPos 1000 with 306200 bytes left gives fileSize 307200. Any
		// other status restarts from zero and overwrites the file.
		long done = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL ? params.startPos : 0;
		task.fileSize = done + conn.getContentLengthLong();
		if (listener != null) {
			listener.onStartDownload(params.url);
		}
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file, done > 0);
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
			done += n;
			// The percentage is truncated to an integer, so 153600 of 307200 bytes gives 50.
			setRate(task, (int) (done * 100 / task.fileSize));
		}
		out.close();
		in.close();
		if (listener != null) {
			listener.onDownloadCompleted(params.url, file);
		}
	}

	private void setRate(DownloadTask task, int rate) {
		// Returning early on unchanged values posts at most one refresh per whole percent, not one
		// per buffer.
		if (rate == task.rate) {
			return;
		}
		task.rate = rate;
		task.getDownloadParams().rate = rate;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
		});
	}

	/** An active network that is connected. */
	public static boolean isConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void setFileMode(File file, String mode) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, file.getAbsolutePath() }).waitFor();
		} catch (Exception e) {
			Log.e("DownloadManager", "chmod failed: " + file, e);
		}
	}
}
