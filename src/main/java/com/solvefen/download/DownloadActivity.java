/*
 * A screen-less activity that acts on the "mode" extra and then closes. In redownload mode it
 * resumes from the length of the partial file already on disk; when offline it only posts a
 * notification that relaunches this activity with the same params. In install mode it hands the
 * apk to the system installer, and in download mode it picks a target directory before passing the
 * job to the DownloadManager singleton. While resumed it is registered as that manager's UI
 * callback, so onApkExist can show a dialog whose install choice re-enters this activity in
 * install mode.
 */
package com.solvefen.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.List;

public final class DownloadActivity extends Activity implements DownloadManager.IUiCallBack,
		Runnable {
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_SHOWPOINTS = "showPoints";
	public SharedPreferences sharedPreferences;
	public static final String ACTION_DOWNLOAD = "download";
	public static final String ACTION_REDOWNLOAD = "redownload";
	public static final String ACTION_INSTALL = "install";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("TestLog", "DownloadActivity onCreate");
		// The theme must be set before super.onCreate so it applies before the window is created.
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		super.onCreate(savedInstanceState);
		// A private preferences file named from the package, read by haveInstalledBefor.
		sharedPreferences = getSharedPreferences("applist_" + getPackageName(),
				MODE_PRIVATE);

		final String mode = getIntent().getStringExtra(EXTRA_MODE);
		// With a missing, empty or unrecognised mode nothing runs and finish is never called, so
		// the activity stays open.
		if (!TextUtils.isEmpty(mode)) {
			if (mode.equals(ACTION_REDOWNLOAD)) {
				final DownloadParams downloadParams = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// The resume offset is the size of the partial file, for example 1048576 for a
				// 1048576-byte file, or 0 when no file exists yet.
				int startPos = 0;
				File tempFile = new File(downloadParams.fileDir, downloadParams.getFilename() + ".apk");
				if (tempFile.exists()) {
					startPos = (int) tempFile.length();
				}
				downloadParams.startPos = startPos;
				// When offline the download is not started; a notification is posted that resends
				// this same redownload intent, with the offset already set, when tapped.
				if (!DownloadManager.isConnect(this)) {

					Notification mNotification = new Notification(
							android.R.drawable.stat_sys_download, "\u59dd\uff45\u6e6a\u6d93\u5b2d\u6d47...", 0);
					// The notification id is taken from elapsed time and stored in the params so
					// later updates can reuse it.
					downloadParams
							.setNotificationID((int) SystemClock.elapsedRealtime());
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.defaults = Notification.DEFAULT_SOUND;
					mNotification.icon = android.R.drawable.stat_sys_download_done;
					// 创建跳转到的Intent
					Intent intent = new Intent(this, DownloadActivity.class);
					intent.putExtra(EXTRA_MODE, ACTION_REDOWNLOAD);
					intent.putExtra("DownloadParams", downloadParams);
					mNotification.tickerText = "\u6d93\u5b2d\u6d47\u6d93\ue15f\u67c7,\u5bb8\u8e6d\u7b05\u675e\ufffd:"
							+ downloadParams.getRate() + "%...\u9410\u7470\u56ae\u7f01\ue15d\u7d36";
					// 重新启动DownloadActivity
					PendingIntent contentIntent = PendingIntent.getActivity(this,
							0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// The pending intent uses request code 0 with FLAG_UPDATE_CURRENT, so these
					// notifications share one pending intent whose extras are replaced by the
					// latest params.
					mNotification.setLatestEventInfo(this,
							downloadParams.getFilename(), "\u6d93\u5b2d\u6d47\u6d93\ue15f\u67c7,\u5bb8\u8e6d\u7b05\u675e\ufffd:"
									+ downloadParams.getRate() + "%...\u9410\u7470\u56ae\u7f01\ue15d\u7d36",
							contentIntent);

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(
							downloadParams.getNotificationID(), mNotification);
					Toast.makeText(this, "\u7f03\u6220\u7cb6\u6769\u70b4\u5e34\u6fb6\u8fab\u89e6,\u7487\u70fd\u5678\u7487\ufffd", Toast.LENGTH_SHORT).show();
				} else {
					// When online the params, with startPos set, go straight to the manager.
					DownloadManager.getInstanse(this).download(this, downloadParams,
							null);
				}
				finish();
			} else if (mode.equals(ACTION_INSTALL)) {
				final DownloadParams downloadParams = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// The apk path is rebuilt as fileDir plus filename plus ".apk", the same path the
				// redownload branch measures.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(downloadParams.fileDir, downloadParams.getFilename() + ".apk")),
						"application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			} else if (mode.equals(ACTION_DOWNLOAD)) {
				final DownloadParams downloadParams = (DownloadParams) getIntent()
						.getSerializableExtra("DownloadParams");
				// This overrides any fileDir the caller set: the external "download" folder when
				// storage is mounted, otherwise the app's private cache directory.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					downloadParams.fileDir = new File(
							Environment.getExternalStorageDirectory(), "download");
				} else {
					downloadParams.fileDir = getCacheDir();
				}
				DownloadManager.getInstanse(this).download(this, downloadParams,
						null);
				finish();
			}
		}

	}

	private List<ApplicationInfo> mApplicationInfos = null;

	/**
	 * Returns false for any package never stored.
	 */
	protected boolean haveInstalledBefor(String packageName) {
		return sharedPreferences.getBoolean(packageName, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so manager callbacks reach this activity
		// only while it is in the foreground.
		DownloadManager.getInstanse(this).setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
	}

	protected void onPause() {
		super.onPause();
		DownloadManager.getInstanse(this).setOnRefreshListener(null);
	}

	public void onApkExist(final DownloadManager.DownloadTask task, final File apkFile) {

		// The dialog is built in a runnable posted with runOnUiThread, because a dialog must be
		// built on the UI thread.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						DownloadActivity.this);
				builder.setTitle("\u5a13\u2545\u0398\u93bb\u612e\u305a");
				builder.setMessage("\u7487\u30e7\u25bc\u6434\u5fd3\u7568\u7441\u546e\u6783\u6d60\u8dfa\u51e1\u701b\u6a3a\u6e6a\u6d5c\ufffd/sdcard/download/\u9429\ue1bc\u7d8d\u6d93\u5b36\u7d1d\u93ae\u3125\u5f72\u6d60\u30e7\u6d3f\u93ba\u30e5\u7568\u7441\u546e\u57a8\u9352\u72bb\u6ace\u7039\u590e\ue5ca\u9356\u5483\u7d12");
				// The positive button installs, the neutral one deletes the existing file, and the
				// negative one only dismisses.
				builder.setPositiveButton("\u9429\u5b58\u5e34\u7039\u590e\ue5ca",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								install(task, apkFile);
							}
						});
				builder.setNeutralButton("\u9352\u72bb\u6ace\u7039\u590e\ue5ca\u9356\ufffd",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								apkFile.delete();
							}
						});
				builder.setNegativeButton("\u9359\u6828\u79f7",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.show();
			}
		};
		runOnUiThread(runnable);
	}

	private void install(final DownloadManager.DownloadTask task, File apkFile) {
		// Mode 644 lets other users read the file, so the installer, which runs as another app,
		// can open an apk kept in the private cache directory.
		DownloadManager.setFileMode(apkFile, "644");
		// Install is done by relaunching this activity in install mode; NEW_TASK allows the start
		// from outside a foreground task.
		Intent intent = new Intent(this, DownloadActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(EXTRA_MODE, ACTION_INSTALL);
		// The task's params supply the fileDir and filename from which install mode rebuilds the
		// apk path.
		intent.putExtra("DownloadParams", task.getDownloadParams());
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void run() {
	}
}
