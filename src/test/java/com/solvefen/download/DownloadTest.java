/*
 * Exercises the apk download path end to end against a local JDK HttpServer. It serves a fixed
 * random 300 KB body at /game.apk, supports HEAD and Range, and records each request. Tests cover
 * the in-game update flow with its progress dialog and install prompt, and DownloadActivity's
 * download, redownload and install modes. They also cover where the file is saved depending on
 * external storage, resuming a partial file, the no-network notification, and skipping the fetch
 * when the whole file already exists.
 */
package com.solvefen.download;

import static com.fenlaria.airfight.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.fenlaria.airfight.Airfight;
import com.fenlaria.airfight.jiuyao.game.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static final byte[] APK = new byte[300 * 1024];
	static {
		// A fixed seed gives the same bytes on every run, so any failure repeats.
		new Random(7).nextBytes(APK);
	}
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private HttpServer server;
	private String url;

	/** Serves APK at /game.apk on 127.0.0.1, with HEAD and Range, and notes each request. */
	@Before
	public void serveApk() throws Exception {
		// Port 0 lets the system pick a free port, and url is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/game.apk", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			requests.add(exchange.getRequestMethod() + (range == null ? "" : " " + range));
			// Takes every digit in the header as the start offset, which suits the bytes=N- form
			// the client sends: bytes=1000- gives 1000.
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(APK.length - from));
			if (exchange.getRequestMethod().equals("HEAD")) {
				// Length -1 sends no body, as HEAD requires, while Content-Length still carries
				// the size the client compares against.
				exchange.sendResponseHeaders(200, -1);
			} else {
				// A Range request is answered with 206 and the remaining bytes, which makes
				// DownloadManager append instead of restarting.
				exchange.sendResponseHeaders(range == null ? 200 : 206, APK.length - from);
				OutputStream out = exchange.getResponseBody();
				out.write(APK, from, APK.length - from);
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static AlertDialog nextAlert(AlertDialog previous) throws InterruptedException {
		// Waits for a newer alert dialog than the one already seen, so passing null waits for the
		// first one.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertInstalls(Intent intent, File apk) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		// The install Intent must view the file URI with the package-archive MIME type.
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void gameDownloadsTheUpdateThenOffersToInstallIt() throws Exception {
		Airfight game = Robolectric.buildActivity(Airfight.class).setup().get();
		Airfight.doDownloadNewVersion(url);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The size label is empty right after the dialog opens.
		assertEquals("", ((TextView) progress.findViewById(R.id.wm_dialog_progress_size)).getText().toString());

		AlertDialog install = nextAlert(null);
		File apk = new File(Environment.getExternalStorageDirectory(), ".airfightDownLoad/game.apk");
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		// One HEAD for the size check, then one GET without Range, since no partial file existed
		// yet.
		assertEquals(Arrays.asList("HEAD", "GET"), requests);
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("0.290.29296875", ((TextView) progress.findViewById(R.id.wm_dialog_progress_size)).getText().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertInstalls(shadowOf(game).getNextStartedActivity(), apk);

		// An apk already whole is not fetched again; the neutral button deletes it.
		Airfight.doDownloadNewVersion(url);
		AlertDialog exists = nextAlert(install);
		// Only a HEAD is added: the file on disk matches the served length, so no GET follows.
		assertEquals(Arrays.asList("HEAD", "GET", "HEAD"), requests);
		exists.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(apk.exists());
	}

	private void start(String mode, DownloadParams params) {
		Intent intent = new Intent(context, DownloadActivity.class)
				.putExtra(DownloadActivity.EXTRA_MODE, mode).putExtra("DownloadParams", params);
		// Only create() is run. The mode extra picks what the activity does, and DownloadParams
		// travels as a serializable extra.
		Robolectric.buildActivity(DownloadActivity.class, intent).create();
	}

	@Test
	public void downloadModeSavesIntoExternalStorageOrTheCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null directory leaves the location to DownloadActivity: the download folder on
		// external storage when it is mounted, and the app cache otherwise.
		start(DownloadActivity.ACTION_DOWNLOAD, new DownloadParams(url, "a", null));
		File external = new File(Environment.getExternalStorageDirectory(), "download/game.apk");
		// Checks both the task's rate, read from the shared manager by package name, and the size
		// of the file on disk.
		waitUntil(() -> DownloadManager.getInstanse(context).getDownloadTask("a").rate == 100 && external.length() == APK.length);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start(DownloadActivity.ACTION_DOWNLOAD, new DownloadParams(url, "b", null));
		File cached = new File(context.getCacheDir(), "game.apk");
		waitUntil(() -> cached.length() == APK.length);
		assertArrayEquals(APK, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void redownloadResumesThePartialFile() throws Exception {
		File dir = context.getFilesDir();
		File apk = new File(dir, "game.apk");
		// The 1000-byte prefix on disk becomes the resume point, so the GET carries bytes=1000-
		// and the rest is appended.
		Files.write(apk.toPath(), Arrays.copyOf(APK, 1000));
		start(DownloadActivity.ACTION_REDOWNLOAD, new DownloadParams(url, "c", dir));
		waitUntil(() -> apk.length() == APK.length);
		assertEquals(Arrays.asList("HEAD", "GET bytes=1000-"), requests);
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void redownloadWithoutNetworkPostsANotificationThatRetries() {
		// With no active network, redownload stops before any request and posts a notification and
		// a toast instead.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start(DownloadActivity.ACTION_REDOWNLOAD, new DownloadParams(url, "d", context.getFilesDir()));

		List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		Intent retry = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// The notification's Intent reopens DownloadActivity in redownload mode with the same
		// params, so tapping it retries.
		assertEquals(DownloadActivity.ACTION_REDOWNLOAD, retry.getStringExtra(DownloadActivity.EXTRA_MODE));
		assertEquals("d", ((DownloadParams) retry.getSerializableExtra("DownloadParams")).packageName);
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(requests.isEmpty());
	}

	@Test
	public void anApkThatExistsIsOfferedAndInstalled() throws Exception {
		File dir = context.getFilesDir();
		File apk = new File(dir, "game.apk");
		Files.write(apk.toPath(), APK);
		DownloadActivity open = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		// Calls the manager directly while a DownloadActivity is showing, so that activity can
		// show the alert that follows onApkExist.
		DownloadManager.getInstanse(open).download(open, new DownloadParams(url, "e", dir), null);
		nextAlert(null).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent installMode = shadowOf(open).getNextStartedActivity();
		assertEquals(DownloadActivity.ACTION_INSTALL, installMode.getStringExtra(DownloadActivity.EXTRA_MODE));
		// The file already matched, so only the HEAD was sent.
		assertEquals(Arrays.asList("HEAD"), requests);

		Robolectric.buildActivity(DownloadActivity.class, installMode).create();
		assertInstalls(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), apk);
		// Install mode starts exactly one activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
