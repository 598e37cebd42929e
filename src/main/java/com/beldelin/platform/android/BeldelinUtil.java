/*
 * Static helpers the SDK shares: logging, app and device info, string reads and writes in
 * SharedPreferences, JSON and integer parsing, and the blocking HTTP call that every platform
 * request goes through. openUrl does its network work on the calling thread, so its callers run it
 * on worker threads. Device ids fall back from the android id to a uuid that is generated once and
 * kept in "BeldelinUser", the same prefs file that holds uid, name, pid and track_url.
 */
package com.beldelin.platform.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BeldelinUtil {

	public static void logd(String tag, String msg) {
		// String.valueOf logs a null message, such as a missing exception message, as "null"
		// instead of passing null to Log.d.
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * The app's launcher intent, or a main intent for its package when it has none.
	 */
	public static Intent getLauncherIntent(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null)
			intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
		return intent;
	}

	public static int getApplicationIcon(Context context) {
		// This is a resource id, and it is 0 when the application declares no icon.
		return context.getApplicationInfo().icon;
	}

	public static String getApplicationName(Context context) {
		return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
	}

	public static String getApplicationVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName can be null, so it is turned into "".
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getLocalAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The android id, or the stored device uuid when there is none.
	 */
	public static String getAutoId(Context context) {
		String id = getLocalAndroidId(context);
		// TextUtils.isEmpty treats a null and an empty android id alike.
		return TextUtils.isEmpty(id) ? getDeviceUuid(context) : id;
	}

	/**
	 * A random uuid made once and kept in the "BeldelinUser" prefs.
	 */
	public static String getDeviceUuid(Context context) {
		String uuid = readPrefs(context, "BeldelinUser", "uuid");
		// readPrefs returns "" for a missing key, so only the first call generates a uuid; later
		// calls return the stored one.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			savePrefs(context, "BeldelinUser", "uuid", uuid);
		}
		return uuid;
	}

	/**
	 * The wlan0 hardware address, or "" when it can't be read.
	 */
	public static String getLocalMacAddress(Context context) {
		try {
			NetworkInterface nif = NetworkInterface.getByName("wlan0");
			// getByName returns null when there is no such interface, and getHardwareAddress can
			// also return null.
			byte[] mac = nif == null ? null : nif.getHardwareAddress();
			if (mac == null)
				return "";
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0)
					sb.append(':');
				// %02X prints a negative byte as its unsigned value, so bytes 0x02 and 0xAB give
				// "02:AB".
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The first global IPv6 address of this device, or "".
	 */
	public static String getLocalIpV6() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					// Skips ::1 and fe80:: addresses, so the first other IPv6 address in interface
					// order is returned.
					if (address instanceof Inet6Address && !address.isLoopbackAddress()
							&& !address.isLinkLocalAddress())
						return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			logd("BeldelinUtil", e.getMessage());
		}
		return "";
	}

	public static String md5(String str) {
		try {
			// Hashes the UTF-8 bytes; the 16-byte digest becomes 32 lowercase hex characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String readPrefs(Context context, String name, String key) {
		// A missing key or a new prefs file gives "", never null.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePrefs(Context context, String name, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		// commit writes synchronously, so a read right after this returns the new value.
		editor.putString(key, value).commit();
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	/**
	 * 0 for null or anything that is not a whole number.
	 */
	public static int parseInt(Object value) {
		try {
			// trim lets " 42 " parse to 42. A null value becomes "null", and "3.5" or "9999999999"
			// also fail to parse; all of these return 0.
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Whether external storage is mounted for writing.
	 */
	public static boolean isWrite(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isRunForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Only this process's entry counts, and it counts only at IMPORTANCE_FOREGROUND; when
			// the process is not listed, the result is false.
			if (info.pid == Process.myPid())
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}

	/**
	 * One meta-data value of the application as a String, or null when it is absent.
	 */
	public static String getMetadata(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// metaData is null when the application declares none.
			Object value = meta == null ? null : meta.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * GET appends the params to the url's query; POST sends them form-encoded, or body as it is
	 * when it is not empty. Returns the reply's body; an HTTP error status throws IOException.
	 */
	public static String openUrl(String url, String method, Bundle params, String body) throws IOException {
		String query = encodeParams(params);
		if ("GET".equals(method) && query.length() > 0)
			url = url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits at most 15 s to connect and 30 s between reads, so a stalled server ends in an
		// exception rather than a hung thread.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method);
		try {
			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// A non-empty body replaces the encoded params, which are then not sent.
				out.write((TextUtils.isEmpty(body) ? query : body).getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Reads until read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0)
				bytes.write(buf, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the reply declares.
			return bytes.toString("UTF-8");
		} finally {
			// Runs on success and on failure, so the connection is always released.
			conn.disconnect();
		}
	}

	private static String encodeParams(Bundle params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				if (sb.length() > 0)
					sb.append('&');
				Object value = params.get(key);
				// URLEncoder turns a space into "+" and encodes non-ASCII characters as UTF-8; a
				// null value gives "key=".
				sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
			}
		}
		// Returns "" for a null or empty bundle, which leaves a GET url unchanged.
		return sb.toString();
	}
}
