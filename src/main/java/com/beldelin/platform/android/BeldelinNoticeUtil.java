/*
 * Shows push notifications and handles device-side push chores: reading the Firebase token,
 * checking whether notifications are allowed, opening the app's settings, and sending track,
 * report and init requests. showNotification with a URI builds a view or launcher intent and
 * copies ext, batchId and appEvent from the push bundle into it. It then either runs
 * NoticeImageTask on a new thread when an attachPath is present, or calls showNewNotification
 * directly. Both posting paths take ids from the shared static noticeId counter and cancel older
 * ids to cap how many stay visible. Network calls are started through separate task objects,
 * except reportMsg, which calls BeldelinUtil.openUrl itself.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.lang.reflect.Method;

public class BeldelinNoticeUtil {
	/**
	 * Shared id source for every notification this class posts; each post uses the current value
	 * and then increments it, and both show methods cancel older ids relative to it.
	 */
	private static int noticeId = 0;
	/**
	 * Large icon read by showNewNotification; the no-attachment path sets it to null first so an
	 * image from an earlier push is not reused.
	 */
	static Bitmap largeIcon;
	public static PushCallback callback;

	/**
	 * An empty msg or a null context returns without posting. An empty uri opens the launcher
	 * intent, otherwise an ACTION_VIEW intent for the parsed URI; FLAG_ACTIVITY_CLEAR_TOP clears
	 * activities above an existing instance of the target in its task.
	 */
	public static void showNotification(Context context, String msg,
			String uri, String title, Bundle params) {

		if (TextUtils.isEmpty(msg) || context == null)
			return;

		Intent intent;
		if (TextUtils.isEmpty(uri)) {
			intent = BeldelinUtil.getLauncherIntent(context);
		} else {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		System.out.println("push_dfp_show:" + params);
		// Only keys present in params are copied, so the opened activity sees ext, batchId and
		// appEvent as the push carried them; a null params bundle skips all three.
		if (params != null && params.containsKey("ext")) {
			intent.putExtra("ext", params.getString("ext"));
		}
		if (params != null && params.containsKey("batchId")) {
			intent.putExtra("batchId", params.getString("batchId"));
		}
		if (params != null && params.containsKey("appEvent")) {
			intent.putExtra("appEvent", params.getString("appEvent"));
		}
		// A non-empty attachPath runs NoticeImageTask on a new thread with the picture path and
		// the same context, msg, intent and title instead of posting here.
		if (params != null && params.containsKey("attachPath")
				&& !TextUtils.isEmpty(params.getString("attachPath"))) {
			String pic = params.getString("attachPath");
			System.out.println("dfp_pic_url:" + pic);
			new Thread(new NoticeImageTask(pic, context, msg, intent, title))
					.start();
		} else {
			largeIcon = null;
			showNewNotification(context, msg, intent, title);
		}

	}

	/**
	 * Older posting path that uses request code 0 for every PendingIntent; with
	 * FLAG_UPDATE_CURRENT, posts whose intents match by action, data and component share one
	 * PendingIntent, and the newest extras replace the older ones.
	 */
	public static void showNotification(Context context, String msg,
			Intent intent, String title) {
		if (TextUtils.isEmpty(msg) || context == null)
			return;
		// Look up the notification manager service
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The PendingIntent to launch our activity if the user selects this
		// notification
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, contentIntentFlags());
		Notification notification = buildNotification(context, msg, title,
				contentIntent);
		if (notification != null) {
			try {
				// Failures from notify are logged and not rethrown; the id is still used up
				// because noticeId++ is evaluated before notify runs.
				nm.notify(noticeId++, notification);
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}
		// Keeps about five recent ids from this path: once noticeId reaches 7, id 2 is cancelled.
		// The check runs even when nothing was posted.
		if (noticeId >= 5) {
			nm.cancel(noticeId - 5);
		}
	}

	public static void showNewNotification(Context context, String msg,
			Intent intent, String title) {
		if (TextUtils.isEmpty(msg) || context == null)
			return;

		// Each notification gets its own request code, so a newer push doesn't replace the extras of
		// an older one with the same target.
		PendingIntent contentIntent = PendingIntent.getActivity(context, noticeId,
				intent, contentIntentFlags());
		int smallIcon = BeldelinUtil.getApplicationIcon(context);
		// When notifyIcon is set, it is read as an integer resource id; a value that does not
		// parse, such as abc, is logged and the application icon is kept.
		if (!TextUtils.isEmpty(BeldelinConf.getParam("notifyIcon"))) {
			try {
				smallIcon = Integer
						.valueOf(BeldelinConf.getParam("notifyIcon"));
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}
		NotificationCompat.BigTextStyle bs = new NotificationCompat.BigTextStyle();
		bs.setBigContentTitle(title);
		bs.bigText(msg);
		String channelId = "klpush." + context.getPackageName();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, channelId).setSmallIcon(smallIcon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setTicker(title).setDefaults(Notification.DEFAULT_ALL)
				.setContentIntent(contentIntent);
		if (largeIcon != null) {
			BeldelinUtil.logd("dfp", "bigIcon is not null");
			builder.setLargeIcon(largeIcon);
		} else {
			BeldelinUtil.logd("dfp", "pic is null");
		}
		// Messages longer than 120 characters use BigTextStyle, so a 150-character msg shows
		// expanded with the title as its big title; shorter ones set a plain content title and
		// text.
		if (msg.length() > 120) {
			builder.setStyle(bs);
		} else {
			builder.setContentTitle(title).setContentText(msg);
		}
		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android 8 and later the channel must exist before notify, so it is created before
		// each post; repeating the call with the same id does not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					"acme push", NotificationManager.IMPORTANCE_DEFAULT);
			mNotifyMgr.createNotificationChannel(channel);
		}
		mNotifyMgr.notify(noticeId++, builder.build());
		// Keeps the last 100 ids: after the post with id 99, noticeId is 100 and id 0 is
		// cancelled.
		if (noticeId >= 100) {
			mNotifyMgr.cancel(noticeId - 100);
		}
	}

	/**
	 * FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take the new intent's extras;
	 * FLAG_IMMUTABLE, available from Android 6, is added because Android 12 and later require
	 * every PendingIntent to declare its mutability.
	 */
	private static int contentIntentFlags() {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		return flags;
	}

	/**
	 * Builds the notification for the older path. An empty title falls back to the application
	 * name, and the small icon follows the same notifyIcon rule as showNewNotification.
	 */
	@SuppressWarnings("deprecation")
	private static Notification buildNotification(Context context,
			String msg, String title, PendingIntent contentIntent) {
		Notification noti = null;
		if (TextUtils.isEmpty(title)) {
			title = BeldelinUtil.getApplicationName(context);
		}
		int smallIcon = BeldelinUtil.getApplicationIcon(context);
		if (!TextUtils.isEmpty(BeldelinConf.getParam("notifyIcon"))) {
			try {
				smallIcon = Integer
						.valueOf(BeldelinConf.getParam("notifyIcon"));
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}
		}
		// Honeycomb and later use Notification.Builder; getNotification is the older name for
		// build.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Notification.Builder builder = new Notification.Builder(context);
			// Android 8 and later drop notifications without a channel: the one showNewNotification uses.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String channelId = "klpush." + context.getPackageName();
				((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
						.createNotificationChannel(new NotificationChannel(channelId,
								"acme push", NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId(channelId);
			}
			noti = builder.setContentText(msg)
					.setContentTitle(title).setContentIntent(contentIntent)
					.setSmallIcon(smallIcon).getNotification();
		} else {
			// Before Honeycomb, setLatestEventInfo is called through reflection; a failure is only
			// logged, and the notification still gets its icon and the flags below.
			noti = new Notification();
			try {
				Method method = Notification.class.getDeclaredMethod(
						"setLatestEventInfo", Context.class,
						CharSequence.class, CharSequence.class,
						PendingIntent.class);
				method.setAccessible(true);
				method.invoke(noti, context, title, msg, contentIntent);
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
			}

			noti.icon = smallIcon;
		}

		// Flags are added to whatever the builder set; DEFAULT_ALL turns on the default sound,
		// vibration and lights.
		if (noti != null) {
			noti.flags |= Notification.FLAG_SHOW_LIGHTS;
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.defaults = Notification.DEFAULT_ALL;
			noti.when = System.currentTimeMillis();
		}
		return noti;
	}

	/**
	 * Reflection keeps Firebase optional at compile time. Returns null if the class is absent or
	 * the call fails, and stores the token in "BeldelinUser" only on success.
	 */
	public static String refreshToken(Context context) {
		String deviceToken = null;
		try {
			Class<?> firebaseInstanceId = Class
					.forName("com.google.firebase.iid.FirebaseInstanceId");
			Method getInstance = firebaseInstanceId
					.getDeclaredMethod("getInstance");
			Method getToken = firebaseInstanceId
					.getDeclaredMethod("getToken");
			getToken.setAccessible(true);
			// getInstance is static, so the receiver passed to invoke is ignored.
			Object instance = getInstance.invoke(firebaseInstanceId);
			deviceToken = (String) getToken.invoke(instance);
			context.getSharedPreferences("BeldelinUser",
					Context.MODE_PRIVATE).edit()
					.putString("devicetoken", deviceToken).apply();
		} catch (Exception e) {
			BeldelinUtil.logd("BeldelinNoticeUtil", "refreshToken:"
					+ e.getMessage());
		}
		return deviceToken;
	}

	/**
	 * Devices below KitKat report true without checking. From KitKat on, checkOpNoThrow and the
	 * OP_POST_NOTIFICATION constant are reached by reflection, and any lookup or call failure
	 * yields false. Only MODE_ALLOWED counts as enabled.
	 */
	public static boolean isNotificationEnabled(Context context) {
		boolean isOpened = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager manager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String packageName = context.getApplicationContext()
					.getPackageName();
			int uid = appInfo.uid;
			try {
				Class<?> managerClass = AppOpsManager.class;
				Method checkOpNoThrowMethod = managerClass.getMethod(
						"checkOpNoThrow", int.class, int.class, String.class);
				Integer op = (Integer) managerClass.getDeclaredField(
						"OP_POST_NOTIFICATION").get(Integer.class);
				Object result = checkOpNoThrowMethod.invoke(manager, op,
						uid, packageName);
				isOpened = ((Integer) result) == AppOpsManager.MODE_ALLOWED;
			} catch (Exception e) {
				BeldelinUtil.logd("BeldelinNoticeUtil", e.getMessage());
				isOpened = false;
			}
		} else {
			isOpened = true;
		}
		return isOpened;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the settings screen start in its own task. Gingerbread and later
	 * open the standard app-details screen for this package; earlier versions start the settings
	 * app's InstalledAppDetails activity directly, with the package name as an extra.
	 */
	public static void goToAppSetting(Activity activity) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package",
					activity.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					activity.getPackageName());
		}
		activity.startActivity(intent);
	}

	/**
	 * Sends nothing unless trackId, and the track_url and pid stored in BeldelinUser, are all
	 * non-empty; uid may be empty and is sent as is.
	 */
	public static void track(Context context, String type, String trackId) {
		if (TextUtils.isEmpty(trackId))
			return;
		SharedPreferences preferences = context.getSharedPreferences(
				"BeldelinUser", Context.MODE_PRIVATE);
		String track_url = preferences.getString("track_url", "");
		if (TextUtils.isEmpty(track_url))
			return;
		String pid = preferences.getString("pid", "");
		if (TextUtils.isEmpty(pid))
			return;
		String uid = preferences.getString("uid", "");

		Bundle data = new Bundle();
		data.putString("type", type);
		data.putString("productId", pid);
		data.putString("packageName", context.getPackageName());
		data.putString("taskId", trackId);
		data.putString("udid", Beldelin.getOpenUDID(context));
		data.putString("uid", uid);
		data.putString("osVersion", "android" + Build.VERSION.RELEASE);
		data.putString("sdkVersion", "6.111.2510");
		data.putString("appVersion",
				BeldelinUtil.getApplicationVersion(context));
		TrackReportTask reportTask = new TrackReportTask(track_url, data);
		reportTask.start();
	}

	public static void getNotice(Context context, GetNoticeListener listener) {
		NoticeFetchTask noticeTask = new NoticeFetchTask(listener);
		noticeTask.start();
	}

	/**
	 * Sends data with a GET to the push-report API URL, with deviceType=1 appended; the response
	 * is only logged. An IOException is logged and swallowed, while other exceptions reach the
	 * caller.
	 */
	public static void reportMsg(Context context, Bundle data) {
		System.out.println("push_report_dfp:start");
		try {
			String url = BeldelinConf.getConf().getPushReportApi().buildUrl("&deviceType=1");
			String resp = BeldelinUtil.openUrl(url, "GET", data, "");
			BeldelinUtil.logd("push_dfp", "resp:" + resp);
			System.out.println("push_report_dfp:resp:" + resp);
		} catch (IOException e) {
			BeldelinUtil.logd("BeldelinNoticeUtil",
					"request track error:" + e.getMessage());
			System.out
					.println("push_report_dfp:error:" + e.getMessage());
		}
		System.out.println("push_report_dfp:end");
	}

	public static void reportMsgOpened(Context context, String batchId) {
		MsgOpenedTask task = new MsgOpenedTask(context, batchId);
		task.start();
	}

	public static void reportMsgClosed(Context context, String batchId) {
		MsgClosedTask task = new MsgClosedTask(context, batchId);
		task.start();
	}

	public static void initPush(Context context) {
		PushInitTask initTask = new PushInitTask(context);
		initTask.start();
	}

	/**
	 * Parses extras shaped like {k1=v1, k2=v2}: the first and last characters are dropped, and
	 * pairs are split on commas and then on equals signs, so extras must be at least two
	 * characters long. From {batch_id=7, sign=ab}, keys batch_id and sign get 7 and ab. Keys are
	 * trimmed and values are not, and a pair such as ext=a=b, which splits into three parts, is
	 * skipped.
	 */
	public static Bundle getPushData(Context context, String extras,
			String status) {
		String str = extras.substring(1, extras.length() - 1);
		Bundle push = new Bundle();
		String[] kvPairs = str.split(",");
		for (int i = 0; i < kvPairs.length; i++) {
			String[] kv = kvPairs[i].split("=");
			if (kv.length == 2) {
				push.putString(kv[0].trim(), kv[1]);
			}
		}
		// Renames the push keys to the report names, for example batch_id to batchId and app_event
		// to appEvent, and adds device, package, status and product id. A missing t is stored as
		// the text null because of the string concatenation.
		Bundle res = new Bundle();

		res.putString("batchId", push.getString("batch_id"));
		res.putString("sign", push.getString("sign"));
		res.putString("appEvent", push.getString("app_event"));
		res.putString("isTest", push.getString("is_test"));
		res.putString("ext", push.getString("ext"));
		res.putString("t", push.getString("t") + "");
		String deviceId = BeldelinUtil.getLocalAndroidId(context);
		res.putString("deviceId", deviceId);
		res.putString("package", context.getPackageName());
		res.putString("status", status);
		res.putString("pid", Beldelin.getProductId());
		System.out.println("push_report_dfp:push_data:" + res);
		return res;
	}

	public static void setOnMessageRecived(PushCallback pushCallback) {
		callback = pushCallback;
	}

	public interface PushCallback {
		public void onMessageRecived(String uri, String msg, String data);
	}

	public interface GetNoticeListener {
		public void onComplete(int rspCode, String rspMsg, String data);
	}
}
