/*
 * Tests the update check and the APK download manager. Update tests set the installed versionName,
 * pass the version the server will offer through a system property and enable Beldelin.autoUpdate,
 * then read results from a checkUpdate callback. Download tests run BeldelinDownloadManager
 * against server URLs that throttle, cut off or mislabel the reply, and record every state the
 * listener reports in order. Install reporting is checked against the download database and a
 * second server on port 80.
 */
package com.beldelin.platform.android.common.download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.beldelin.platform.android.*;

import java.lang.reflect.Method;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import platformstub.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {
	@Rule
	public SdkRule sdk = new SdkRule();
	int code;
	String msg;
	List<Integer> states = new ArrayList<>();

	/**
	 * The property and meta-data must be set before init, because init itself sends the first
	 * Update.check.
	 */
	Activity start(String version, String server) {
		System.setProperty("platformstub.version", server);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// Editing Robolectric's package info changes the versionName the SDK reads for this app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = version;
		sdk.meta.putString("Beldelin.autoUpdate", "true");
		return sdk.init();
	}

	/** Checks on demand; the check of init and this one are both sent before it returns. */
	void check() throws Exception {
		code = -9;
		Beldelin.checkUpdate(sdk.activity, (c, m) -> { code = c; msg = m; });
		// Waiting for at least two Update.check requests covers the one init sent, so later counts
		// are stable.
		SdkRule.await(() -> code != -9 && sdk.server.received("Update.check").size() >= 2);
	}

	@Test
	public void newerVersionDialogOpensUpdateUrl() throws Exception {
		Activity a = start("1.2.9", "1.2.10");
		// 1.2.10 counts as newer than 1.2.9, so version parts compare as numbers, not as text.
		SdkRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(sdk.server.url() + "/?act=Apk.get&package=" + a.getPackageName() + "&version=1.2.10", i.getDataString());
	}

	@Test
	public void sameVersionThenCachedReplyWhenUnreachable() throws Exception {
		// 1.2 and 1.2.0 count as equal, so the reply is no update.
		start("1.2", "1.2.0");
		check();
		assertEquals(0, code);
		assertEquals("Don't need update", msg);
		// With the server down the check still gives 0 from the cached reply, and the server count
		// stays at 2.
		sdk.server.stop();
		check();
		assertEquals(0, code);
		assertEquals(2, sdk.server.received("Update.check").size());
	}

	@Test
	public void badReplyAndNoUrl() throws Exception {
		// A null installed version gives code 2; an empty Beldelin.url gives code 1.
		start(null, "1.0");
		check();
		assertEquals(2, code);
		Beldelin.url = "";
		check();
		assertEquals(1, code);
	}

	@Test
	public void versionRules() throws Exception {
		Method m = BeldelinUpdater.class.getDeclaredMethod("isNewerVersion", String.class, String.class);
		m.setAccessible(true);
		// A missing trailing part equals zero; with a non-numeric part, 2.x beats 1.0 but 1.x does
		// not.
		assertEquals(false, m.invoke(null, "1.2", "1.2.0"));
		assertEquals(true, m.invoke(null, "2.x", "1.0"));
		assertEquals(false, m.invoke(null, "1.x", "1.0"));
	}

	@Test
	public void downloadCancelResumeInstall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = sdk.init();
		String url = sdk.server.url() + "/?act=Apk.get&size=8192&ms=250";
		BeldelinDownloadManager m = BeldelinDownloadManager.getInstance().init(true, true, true, (s, x) -> states.add(s));
		m.start(a, "Game", "com.game.x", "2", "2.0", url);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// one message at a time: idling would run the whole download
		for (int i = 0; i < 500 && m.progressDialogs.get(url) == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(10);
		}
		// Pressing the progress dialog's positive button stops the download; the stop shows up as
		// -102 in the recorded states.
		m.progressDialogs.get(url).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the stopped download thread ends on its next read
		SdkRule.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof Downloader.DownloadThread));
		// The database keeps the partial size, so the restart resumes: its Apk.get carries Range
		// bytes=<saved size>-.
		DownloadInfo info = DownloadDBHelper.getInstance(a).getInfo(url);
		assertTrue(info.getCompeleteSize() > 0 && info.getCompeleteSize() < 8192);
		assertEquals(8192, info.getTotalSize());
		m.start(a, "Game", "com.game.x", "2", "2.0", url);
		SdkRule.await(() -> states.contains(3));
		// Each start records 0 then 1; -102 follows the stop, and 2 then 3 follow the resumed
		// transfer, after which the installer intent is started.
		assertEquals(Arrays.asList(0, 1, -102, 0, 1, 2, 3), states);
		assertEquals("bytes=" + info.getCompeleteSize() + "-", sdk.server.received("Apk.get").get(1).get("range"));
		assertEquals(8192, m.downloaders.get(url).getFile().length());
		assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
	}

	/** The first answer breaks off halfway; the second ignores the Range and sends the whole file. */
	@Test
	public void cutDownloadFailsThenResumesFromAServerWithoutRange() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = sdk.init();
		int[] calls = {0};
		// Apk.whole always declares 8192 bytes and ignores Range; the first call writes only 4096,
		// so that download fails with -101.
		sdk.server.register("Apk.whole", r -> {
			r.exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			r.exchange.sendResponseHeaders(200, 8192);
			byte[] body = new byte[8192];
			for (int i = 0; i < body.length; i++)
				body[i] = (byte) (i % 251);
			r.exchange.getResponseBody().write(body, 0, calls[0]++ == 0 ? 4096 : 8192);
			r.exchange.getResponseBody().flush();
			r.exchange.close();
		});
		String url = sdk.server.url() + "/?act=Apk.whole";
		BeldelinDownloadManager m = BeldelinDownloadManager.getInstance().init(true, false, true, (s, x) -> states.add(s));
		m.start(a, "Game", "com.game.z", "2", "2.0", url);
		SdkRule.await(() -> states.contains(-101));
		m.start(a, "Game", "com.game.z", "2", "2.0", url);
		SdkRule.await(() -> states.contains(3));
		assertEquals(Arrays.asList(0, 1, -101, 0, 1, 2, 3), states);
		byte[] file = java.nio.file.Files.readAllBytes(m.downloaders.get(url).getFile().toPath());
		assertEquals(8192, file.length);
		// 5000 lies past the first 4096 bytes, so a second body written at the wrong offset would
		// not match here.
		assertEquals((byte) (5000 % 251), file[5000]);
	}

	@Test
	public void wrongContentTypeFails() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity a = sdk.init();
		// The image reply has the wrong content type, so the download fails with -101 right after
		// the two start states.
		BeldelinDownloadManager.getInstance().init(true, false, true, (s, x) -> states.add(s))
				.start(a, "Game", "com.game.y", "2", "2.0", sdk.server.url() + "/?act=Image.get&w=1000&h=1000");
		SdkRule.await(() -> states.contains(-101));
		assertEquals(Arrays.asList(0, 1, -101), states);
	}

	@Test
	public void installReportedOnce() throws Exception {
		Activity a = sdk.init();
		// Install reports are read from a separate server listening on port 80.
		PlatformServer stats = new PlatformServer(80).start();
		DownloadDBHelper db = DownloadDBHelper.getInstance(a);
		// The two records differ in package, URL and one size value, 9 against 5; only p.done is
		// reported, with user id 7.
		db.saveInfo(new DownloadInfo("G", "p.done", "1", "1", "u1", 9, 9, 0, "7", 0));
		db.saveInfo(new DownloadInfo("G", "p.part", "1", "1", "u2", 9, 5, 0, "7", 0));
		try {
			BeldelinDownloadManager.setupComplete(a, Uri.parse("package:p.done"));
			SdkRule.await(() -> db.getInfoByPackage("p.done").getIsSend() == 1);
			// A repeat for p.done sends nothing once isSend is 1, and p.part is never sent; the
			// sleep gives any stray report time to arrive.
			BeldelinDownloadManager.setupComplete(a, Uri.parse("package:p.done"));
			BeldelinDownloadManager.setupComplete(a, Uri.parse("package:p.part"));
			Thread.sleep(300);
			List<Map<String, String>> got = stats.received("Convert.install");
			assertEquals(1, got.size());
			assertEquals("p.done", got.get(0).get("packageName"));
			assertEquals("7", got.get(0).get("userId"));
		} finally {
			stats.stop();
		}
	}
}
