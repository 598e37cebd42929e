/*
 * Drives MessagingService with Firebase messaging intents and checks what it makes of them.
 * Version 2 pushes are saved under push_data by batch id and reported with Push.report. With the
 * process marked cached and no callback, they become a notification whose large icon comes from
 * attach_path; with a callback registered, the callback gets batch, ext and event and nothing is
 * shown. Older pushes without a version notify only while setIsReceiverMsg is true, and tokens are
 * kept in the BeldelinUser prefs.
 */
package com.beldelin.platform.android.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.beldelin.platform.android.BeldelinNoticeUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.SdkRule;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
	@Rule
	public SdkRule sdk = new SdkRule();
	/**
	 * One service per test; start passes an increasing start id so that each command's stopSelf
	 * can be matched.
	 */
	ServiceController<MessagingService> service = Robolectric.buildService(MessagingService.class).create();
	int starts;
	final List<String> got = Collections.synchronizedList(new ArrayList<>());

	void start(Intent intent) throws Exception {
		service.withIntent(intent).startCommand(0, ++starts);
		// The command is done once the service stops itself with this start's id.
		SdkRule.await(() -> shadowOf(service.get()).getStopSelfResultId() == starts);
	}

	/**
	 * kv holds keys and values alternately, each pair added as an extra next to the sender.
	 */
	Intent push(String... kv) {
		Intent i = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender");
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return i;
	}

	Intent v2(String attach) {
		return push("version", "2", "batch_id", "b7", "t", "99", "sign", "s1", "body", "Hello", "title", "Hi",
				"ext", "e1", "app_event", "open", "attach_path", attach);
	}

	ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void versionTwoInBackgroundSavesReportsAndNotifies() throws Exception {
		sdk.init();
		Intent event = push().setPackage(sdk.activity.getPackageName());
		// The event must resolve to MessagingService, which shows the service is declared for it.
		assertEquals(MessagingService.class.getName(),
				sdk.activity.getPackageManager().resolveService(event, 0).serviceInfo.name);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.pid = Process.myPid();
		// Marking this process as cached puts the app in the background, the case that shows a
		// notification.
		info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) sdk.activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(info));
		start(v2(sdk.server.url() + "/?act=Image.get&w=8"));
		SdkRule.await(() -> notices().size() == 1);
		String saved = BeldelinUtil.readPrefs(sdk.activity, "push_data", "b7");
		assertTrue(saved, saved.contains("batch_id=b7") && saved.contains("app_event=open"));
		Map<String, String> report = sdk.server.received("Push.report").get(0);
		// Eight report fields are joined so one assertion checks them all; pid 1001 comes from the
		// Beldelin.pid meta-data.
		assertEquals("b7/1/99/s1/e1/open/1/1001", String.join("/", report.get("batchId"), report.get("status"),
				report.get("t"), report.get("sign"), report.get("ext"), report.get("appEvent"),
				report.get("deviceType"), report.get("pid")));
		Notification n = notices().getAllNotifications().get(0);
		assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Hello", n.extras.getString(Notification.EXTRA_TEXT));
		// The large icon exists because attach_path pointed at an Image.get URL.
		assertNotNull(n.extras.get(Notification.EXTRA_LARGE_ICON));
	}

	@Test
	public void versionTwoInForegroundCallsBack() throws Exception {
		sdk.init();
		BeldelinNoticeUtil.setOnMessageRecived((batch, ext, event) -> got.add(batch + "/" + ext + "/" + event));
		start(v2(""));
		// The second push has no batch_id or app_event, so both the callback and the report get
		// the text null.
		start(push("version", "2", "body", "x", "ext", "e2"));
		assertEquals(List.of("b7/e1/open", "null/e2/null"), got);
		assertEquals("null", sdk.server.received("Push.report").get(1).get("batchId"));
		assertEquals(0, notices().size());
		// The callback is set through a static call, so it is cleared to keep it out of later
		// tests.
		BeldelinNoticeUtil.setOnMessageRecived(null);
	}

	@Test
	public void olderFormatNotifiesUnlessTurnedOff() throws Exception {
		sdk.init();
		// With receiving off, the older format shows nothing; turned back on, it shows a
		// notification whose tap opens the href, and no Push.report is sent.
		MessagingService.setIsReceiverMsg(false);
		start(push("text", "Old", "title", "T", "href", "http://example.org/x"));
		assertEquals(0, notices().size());
		MessagingService.setIsReceiverMsg(true);
		start(push("text", "Old", "title", "T", "href", "http://example.org/x"));
		Notification n = notices().getAllNotifications().get(0);
		assertEquals("Old", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("http://example.org/x", shadowOf(n.contentIntent).getSavedIntent().getDataString());
		assertTrue(sdk.server.received("Push.report").isEmpty());
	}

	@Test
	public void tokenIsStoredFetchedAndRefreshed() throws Exception {
		sdk.init();
		// The NEW_TOKEN intent carries the token the service stores.
		start(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "fresh"));
		assertEquals("fresh", BeldelinUtil.readPrefs(sdk.activity, "BeldelinUser", "devicetoken"));
		MessagingService.getToken((code, msg) -> got.add(code + " " + msg));
		SdkRule.await(() -> !got.isEmpty());
		// getToken reports code 0 with the same token that refreshToken returns.
		String token = BeldelinNoticeUtil.refreshToken(sdk.activity);
		assertEquals(List.of("0 " + token), got);
		assertEquals(token, BeldelinUtil.readPrefs(sdk.activity, "BeldelinUser", "devicetoken"));
		// A failed task turns into code -1 with the exception message.
		new TokenCompleteListener((code, msg) -> got.add(code + " " + msg))
				.onComplete(new Task<>(null, new IllegalStateException("offline")));
		assertEquals("-1 offline", got.get(1));
	}
}
