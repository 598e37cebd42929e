/*
 * Robolectric tests of BeldelinNoticeUtil. Each test starts with sdk.init(), and several check
 * what reached sdk.server. They cover how many notifications stay shown and their channels, push
 * data kept per notification, the permission check and settings intent, the cookie pass-through,
 * parsing of saved push text, and the push report, track and notice requests.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.RoboCookieManager;
import android.webkit.WebView;

import com.beldelin.platform.android.common.CompatUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BeldelinNoticeUtilTest {
	@Rule
	public SdkRule sdk = new SdkRule();

	@Test
	public void showsNotificationsInTheirIdWindows() throws Exception {
		Activity a = sdk.init();
		ShadowNotificationManager nm = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE));
		BeldelinNoticeUtil.showNotification(a, "", "", "t", null);
		// Empty text and an empty url post nothing.
		assertEquals(0, nm.size());
		BeldelinNoticeUtil.showNotification(a, "hello", "https://example.org/x", "Title", null);
		assertEquals("hello", shadowOf(nm.getAllNotifications().get(0)).getContentText());
		Bundle params = new Bundle();
		params.putString("attachPath", sdk.server.url() + "/?act=Image.get&w=32&h=16");
		BeldelinNoticeUtil.showNotification(a, "pic", "", "Title", params);
		// The picture notification waits for its image download. The 32 shows largeIcon came from
		// the w=32 image.
		SdkRule.await(() -> nm.size() == 2);
		assertEquals(32, BeldelinNoticeUtil.largeIcon.getWidth());

		for (int i = 0; i < 10; i++)
			BeldelinNoticeUtil.showNotification(a, "old " + i, new Intent(), "t");
		// After ten old-style calls only four notifications remain, so old ones reuse a bounded
		// set of ids rather than each adding one.
		assertEquals(4, nm.size());
		for (int i = 0; i < 150; i++)
			BeldelinNoticeUtil.showNewNotification(a, "new " + i, new Intent(), "t");
		// 150 new-style calls raise the total only to 99, so they also wrap within their own
		// window.
		assertEquals(99, nm.size());
	}

	@Test
	public void notificationsHaveAChannelAndTheirOwnPush() {
		Activity a = sdk.init();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		BeldelinNoticeUtil.showNotification(a, "old", new Intent(), "t");
		String channel = shadowOf(nm).getAllNotifications().get(0).getChannelId();
		assertNotNull(channel);
		assertNotNull(nm.getNotificationChannel(channel));
		for (String batch : new String[] {"b1", "b2"}) {
			Bundle params = new Bundle();
			params.putString("batchId", batch);
			BeldelinNoticeUtil.showNotification(a, "push " + batch, "", "t", params);
		}
		Notification first = shadowOf(nm).getAllNotifications().stream()
				.filter(n -> "push b1".contentEquals(shadowOf(n).getContentText())).findFirst().get();
		// Each push keeps its own batchId in its content intent, so b2 did not overwrite b1.
		assertEquals("b1", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("batchId"));
	}

	@Test
	public void notificationPermissionAndSettings() {
		Activity a = sdk.init();
		// Enabled by default; setting the post-notification app op to ignored turns it off.
		assertTrue(BeldelinNoticeUtil.isNotificationEnabled(a));
		AppOpsManager ops = (AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, a.getApplicationInfo().uid, a.getPackageName(), AppOpsManager.MODE_IGNORED);
		assertFalse(BeldelinNoticeUtil.isNotificationEnabled(a));
		BeldelinNoticeUtil.goToAppSetting(a);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
		assertEquals("package:" + a.getPackageName(), intent.getDataString());

		WebView web = new WebView(a);
		Object[] got = new Object[2];
		// CompatUtil must pass the WebView and the flag through to the cookie manager unchanged.
		CompatUtil.setAcceptThirdPartyCookies(new RoboCookieManager() {
			public void setAcceptThirdPartyCookies(WebView w, boolean accept) {
				got[0] = w;
				got[1] = accept;
			}
		}, web, true);
		assertArrayEquals(new Object[] {web, true}, got);
	}

	@Test
	public void pushDataIsParsedFromSavedMap() {
		Activity a = sdk.init();
		// Traced results: batch_id becomes batchId, " ab" keeps its leading space, ext=a=b is
		// dropped, and bad is ignored. A missing t reads "null", status is the argument, and pid
		// is 1001 although the text has none.
		Bundle b = BeldelinNoticeUtil.getPushData(a, "{batch_id=7, sign= ab, ext=a=b, bad}", "2");
		assertEquals("7", b.getString("batchId"));
		assertEquals(" ab", b.getString("sign"));
		assertNull(b.getString("ext"));
		assertEquals("null", b.getString("t"));
		assertEquals("2", b.getString("status"));
		assertEquals("1001", b.getString("pid"));
	}

	@Test
	public void reportsPushStatistics() throws Exception {
		Activity a = sdk.init();
		BeldelinUtil.savePrefs(a, "push_data", "77", "{batch_id=77, t=5, sign=s}");
		// An unknown id has no saved data, so only the two calls for 77 reach Push.report.
		BeldelinNoticeUtil.reportMsgOpened(a, "unknown");
		BeldelinNoticeUtil.reportMsgOpened(a, "77");
		BeldelinNoticeUtil.reportMsgClosed(a, "77");
		SdkRule.await(() -> sdk.server.received("Push.report").size() == 2);
		// The pause gives a late third report time to arrive before the count is checked again.
		Thread.sleep(200);
		assertEquals(2, sdk.server.received("Push.report").size());
		assertEquals("5", sdk.server.received("Push.report").get(0).get("t"));
	}

	@Test
	public void registersForPushThenTracks() throws Exception {
		Activity a = sdk.init();
		BeldelinNoticeUtil.track(a, "click", "task1");
		// Before initPush there is no track_url, so this track sends nothing.
		assertEquals("", BeldelinUtil.readPrefs(a, "BeldelinUser", "track_url"));
		BeldelinNoticeUtil.initPush(a);
		SdkRule.await(() -> !BeldelinUtil.readPrefs(a, "BeldelinUser", "track_url").isEmpty());
		// Of the next three calls only task3 is sent: an empty task id and an empty pid each stop
		// the track.
		BeldelinNoticeUtil.track(a, "click", "");
		BeldelinUtil.savePrefs(a, "BeldelinUser", "pid", "");
		BeldelinNoticeUtil.track(a, "click", "task2");
		BeldelinUtil.savePrefs(a, "BeldelinUser", "pid", "1001");
		BeldelinNoticeUtil.track(a, "click", "task3");
		SdkRule.await(() -> sdk.server.received("Push.track").size() == 1);
		assertEquals(1, sdk.server.received("Push.track").size());
		assertEquals("task3", sdk.server.received("Push.track").get(0).get("taskId"));
	}

	@Test
	public void fetchesTheNotice() throws Exception {
		Activity a = sdk.init();
		String[] got = new String[1];
		BeldelinNoticeUtil.getNotice(a, (code, msg, data) -> got[0] = code + ":" + data);
		SdkRule.await(() -> got[0] != null);
		// The notice arrives with code 0 and data for pid 1001 in en.
		assertEquals("0:Notice of 1001 (en)", got[0]);
	}
}
