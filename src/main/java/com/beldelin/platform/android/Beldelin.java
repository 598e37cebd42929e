package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's start and the calls a game makes on it. The platform server is {@link #url}, taken
 * from the "Beldelin.url" meta-data at init.
 */
public class Beldelin {
	static final String TAG = "Beldelin";

	public static String url = "";

	private static List<String> payOrderExt = new ArrayList<String>();

	public interface DialogListener {
		public void onComplete(int retcode, String retmsg);
	}

	public interface DownloadListener {
		public void onChangeStat(int state, String msg);
	}

	public interface GetOrderListener {
		public void onComplete(int retcode, String retmsg, BeldelinDataEntity data);
	}

	public interface LoginListener {
		public void onComplete(int retcode, String retmsg, BeldelinEntity user);
	}

	public interface RegistListener {
		public void onComplete(int retcode, String retmsg, BeldelinEntity user);
	}

	/**
	 * Keeps the application context for the SDK, stores pid in the "BeldelinUser" prefs (read by
	 * track) and starts the update check.
	 */
	public static void init(Activity activity) {
		BeldelinProxy.getInstance().context = activity.getApplicationContext();
		url = BeldelinConf.getParam("url");
		BeldelinUtil.savePrefs(activity, "BeldelinUser", "pid", getProductId());
		BeldelinUpdater.getInstance().startUpdate(activity);
	}

	/**
	 * Checks for an app update now: 0 when none is needed, 1 or 2 on an error (BeldelinUpdater.Callback).
	 */
	public static void checkUpdate(Activity activity, BeldelinUpdater.Callback callback) {
		BeldelinUpdater.getInstance().startUpdateWithCallback(activity, callback);
	}

	public static String getProductId() {
		return BeldelinConf.getParam("pid");
	}

	public static String getServerId() {
		return BeldelinConf.getParam("serverId");
	}

	public static String getLang() {
		return BeldelinConf.getParam("lang");
	}

	public static String getLocation() {
		String location = BeldelinConf.getParam("location");
		return location == null ? "" : location;
	}

	public static String getUserId() {
		return BeldelinUtil.readPrefs(BeldelinProxy.getInstance().context, "BeldelinUser", "uid");
	}

	public static String getUname() {
		return BeldelinUtil.readPrefs(BeldelinProxy.getInstance().context, "BeldelinUser", "name");
	}

	public static boolean isLogin() {
		return !TextUtils.isEmpty(getUserId());
	}

	public static String getSystemLang(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getSystemLocation(Context context) {
		return context.getResources().getConfiguration().locale.getCountry();
	}

	public static String getOpenUDID(Context context) {
		return BeldelinUtil.getDeviceUuid(context);
	}

	public static boolean isDebug() {
		return BeldelinProxy.getInstance().getMetaData().getBoolean("Beldelin.debugMode");
	}

	public static boolean hasTwitterSdk() {
		try {
			Class.forName("com.twitter.sdk.android.core.Twitter");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Requests url off the UI thread; the callback gets (0, body) or (-1, the error) on the UI
	 * thread.
	 */
	public static void asyncRequest(final String url, final Bundle params, final String method,
			final DialogListener callback) {
		new Thread(new Runnable() {
			public void run() {
				int code = 0;
				String resp;
				try {
					resp = BeldelinUtil.openUrl(url, method, params, "");
				} catch (Exception e) {
					code = -1;
					resp = e.getMessage();
				}
				final int retcode = code;
				final String retmsg = resp;
				BeldelinToastUtil.handler.post(new Runnable() {
					public void run() {
						if (callback != null)
							callback.onComplete(retcode, retmsg);
					}
				});
			}
		}).start();
	}

	/**
	 * Entries are fragments such as key":"value, joined into the order's ext JSON object.
	 */
	public static void setPayOrderExt(List<String> ext) {
		payOrderExt = ext == null ? new ArrayList<String>() : ext;
	}

	/**
	 * Creates an order on the platform server; the listener gets retcode, retmsg and the reply's
	 * data on the UI thread.
	 */
	public static void getOrder(String channel, final GetOrderListener listener) {
		Bundle params = new Bundle();
		params.putString("channel", channel);
		params.putString("pid", getProductId());
		params.putString("uid", getUserId());
		params.putString("serverId", getServerId());
		params.putString("ext", payOrderExt.isEmpty() ? "{}"
				: "{\"" + TextUtils.join("\",\"", payOrderExt) + "\"}");
		platformRequest("Order.create", params, listener);
	}

	/**
	 * Posts params to the platform act; the listener gets the reply's retcode, retmsg and data on
	 * the UI thread, or the request's error.
	 */
	private static void platformRequest(String act, Bundle params, final GetOrderListener listener) {
		asyncRequest(url + "/?act=" + act, params, "POST", new DialogListener() {
			public void onComplete(int retcode, String retmsg) {
				if (retcode != 0) {
					listener.onComplete(retcode, retmsg, null);
					return;
				}
				JSONObject json;
				try {
					json = BeldelinUtil.parseJson(retmsg);
					retcode = json.getInt("retcode");
				} catch (Exception e) {
					listener.onComplete(-1, act + " response error:" + e.getMessage(), null);
					return;
				}
				listener.onComplete(retcode, json.optString("retmsg"),
						new BeldelinDataEntity(json.optString("data")));
			}
		});
	}

	/**
	 * Logs a Twitter user (params twitterId, name, token, secret) into the platform server and
	 * keeps the platform user it answers with; the listener gets the reply's retcode, retmsg and
	 * that user on the UI thread.
	 */
	public static void twitterLogin(Bundle params, final RegistListener listener) {
		params.putString("pid", getProductId());
		platformRequest("Twitter.login", params, new GetOrderListener() {
			public void onComplete(int retcode, String retmsg, BeldelinDataEntity data) {
				BeldelinEntity user = null;
				if (retcode == 0) {
					try {
						JSONObject json = BeldelinUtil.parseJson(data.getData());
						user = new BeldelinEntity(json.getString("uid"), json.optString("name"));
					} catch (Exception e) {
						listener.onComplete(-1, "login response error:" + e.getMessage(), null);
						return;
					}
					Context context = BeldelinProxy.getInstance().context;
					BeldelinUtil.savePrefs(context, "BeldelinUser", "uid", user.getUserId());
					BeldelinUtil.savePrefs(context, "BeldelinUser", "name", user.getUname());
				}
				listener.onComplete(retcode, retmsg, user);
			}
		});
	}

	public static String getPayInterfaceUrl(String path) {
		return url + "/" + path;
	}

	/**
	 * Ends a purchase: the game hears of it through BeldelinProxy's purchaseListener.
	 */
	public static void purchaseClose(int code, String msg) {
		BeldelinUtil.logd(TAG, "purchaseClose:" + code + ":" + msg);
		if (BeldelinProxy.getInstance().purchaseListener != null)
			BeldelinProxy.getInstance().purchaseListener.onComplete(code, msg);
	}

	public static void purchaseClose(String msg) {
		purchaseClose(-1, msg);
	}
}
