/*
 * Checks a remote endpoint for a newer app version and shows an update dialog on the UI thread
 * when one exists; other outcomes go to Callback as a code and message. startUpdate reads the
 * autoUpdate setting, stores the target and resets the shared state. startUpdateWithCallback
 * reuses that stored target and reports 0 if none was stored. requestUpdateInfo runs
 * UpdateRequestTask on a lazily made thread pool for up to three attempts, then parses the last
 * good response cached in SharedPreferences. The Activity is held weakly, and most steps stop once
 * it has been collected.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinUpdater {

	public interface Callback {
		// 0 complete , 1 url error , 2 response data error .
		public void onComplete(int retcode, String retmsg);
	}
	static String LOG_TAG = "BeldelinUpdater";
	
	private static final BeldelinUpdater INSTANCE = new BeldelinUpdater();
	
	private BeldelinUpdater() { }
	
	static BeldelinUpdater getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Weak so a pending check does not keep a finished Activity alive; most uses recheck get() for
	 * null.
	 */
	WeakReference<Activity> activityRef;
	
	Callback callback;
	
	String updateTarget;
	
	/**
	 * Network attempts since the last startUpdate; only startUpdate resets it.
	 */
	int retryCount = 0;
	
	/**
	 * Set true once the update dialog is scheduled; while it is true, requestUpdateInfo returns at
	 * once, so no second dialog is scheduled.
	 */
	private boolean updating = false;

	private ExecutorService executor;
	
	BeldelinLang lang;
	String currentVersion = "";

	final void startUpdate(Activity activity) {
		String autoUpdate = BeldelinConf.getParam("autoUpdate");
		// The literal "null", "false" or an empty value disables updates; "true" becomes the host
		// package name, and any other value is used as the target unchanged.
		if("null".equals(autoUpdate) || "false".equals(autoUpdate) || TextUtils.isEmpty(autoUpdate)) return;
		else if("true".equals(autoUpdate))
			autoUpdate = activity.getPackageName();
		BeldelinUtil.logd(LOG_TAG, "autoUpdate:" + autoUpdate);
		updateTarget = autoUpdate;
		retryCount = 0;
		updating = false;
		lang = BeldelinLang.getInstance();
		activityRef = new WeakReference<Activity>(activity);
		currentVersion = BeldelinUtil.getApplicationVersion(activity);
		// Clears a callback left from an earlier startUpdateWithCallback, so this check starts
		// with none set.
		callback = null;
		
		requestUpdateInfo();
	}
	/**
	 * Replaces the stored callback and Activity. With no target stored it reports 0 at once;
	 * otherwise it shows a loading dialog, unless an update dialog is already pending, and asks
	 * again.
	 */
	final void startUpdateWithCallback(Activity activity,Callback callback) {
		this.callback = callback;
		lang = BeldelinLang.getInstance();
		activityRef = new WeakReference<Activity>(activity);
		if(TextUtils.isEmpty(updateTarget)) {
			notifyCallback(0, "Don't need update.");
		} else {
			if(!updating)
				BeldelinToastUtil.showProgressDialog(activity, "", lang.loading());
			requestUpdateInfo();
		}
	}
	final void requestUpdateInfo() {
		if(activityRef.get() == null) return;
		if(updating) return;
		if(TextUtils.isEmpty(BeldelinConf.getConf().getUrlConf().getUpdateUrl())) {
			notifyCallback(1, "request url is empty.");
			return;
		}
		// After three network attempts the cached "resp" value is parsed instead; if that value is
		// absent or malformed and raises JSONException, code 2 is reported.
		if(retryCount >= 3) {
			try {
				String str = activityRef.get()
					.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE)
					.getString("resp", "");
				parseUpdateResponse(str);
			} catch (JSONException e) {
				BeldelinUtil.logd(LOG_TAG, ":JSONException:" + e.getMessage());
				notifyCallback(2, ":JSONException:" + e.getMessage());
			}
			return;
		}
		// Counted before submitting, so calls one to three go to the network and the fourth reads
		// the cache.
		retryCount ++;
		if(executor == null)
			executor = Executors.newCachedThreadPool();
		executor.execute(new UpdateRequestTask(this));
	}
	
	void parseUpdateResponse(String response) throws JSONException {
		if(activityRef.get() == null) return;
		
		JSONObject json = BeldelinUtil.parseJson(response);
		// A missing key here or in data below throws JSONException to the caller.
		int retCode = json.getInt("retcode");
		String retMsg = json.getString("retmsg");
		
		if(retCode == 0) {
			JSONObject data = json.getJSONObject("data");
			String last_version    = data.getString("last_version");
			boolean force_update   = data.getBoolean("force_update");
			int update_type        = data.getInt("update_type");
			String update_url      = data.getString("update_url");
			String update_notice   = data.getString("update_notice");
	
			// Only a response with retcode 0 is cached, and that is what the retry fallback reads
			// later; commit writes synchronously.
			activityRef.get()
					.getSharedPreferences(LOG_TAG, Context.MODE_PRIVATE)
					.edit()
					.putString("resp", response)
					.commit();

			// For example, last_version "1.10" against current "1.2" is newer, so the dialog path
			// runs; "1.2" against "1.2.0" is not, so code 0 is reported.
			if(isNewerVersion(last_version, currentVersion)) {
				// need update .
				BeldelinToastUtil.hideProgressDialog();
				if(activityRef.get() != null && !updating) {
					updating = true;
					activityRef.get().runOnUiThread(new UpdateDialogRunnable(this, update_notice, 
							force_update, update_type, last_version, update_url));
				}
			} else {
				// don't need update.
				notifyCallback(0, "Don't need update");
			}
			
			
		} else {
			notifyCallback(2, retMsg);
		}
		
	}

	/**
	 * Compares dot-separated parts as integers from the left, with a missing part counting as 0,
	 * and the first differing part decides. A part that is not a number throws and ends the loop
	 * with false: "1.2b" against "1.1" gives false, while "2.x" against "1.0" gives true because
	 * the first part decides first.
	 */
	private static boolean isNewerVersion(String last_version, String current_version) {
		if(last_version == null || "".equals(last_version)) return false;
		String[] verCur = current_version.split("\\.");
		String[] verLat = last_version.split("\\.");
		
		int max = verCur.length > verLat.length ? verCur.length : verLat.length;
		try {
			for(int i = 0 ; i < max ; i++) {
				int cur = i >= verCur.length ? 0 : Integer.parseInt(verCur[i]);
				int lat = i >= verLat.length ? 0 : Integer.parseInt(verLat[i]);
				if(lat > cur) return true; // last version .
				if(lat < cur) return false; // current version .
			}
		} catch (Exception e) {
			// a non-numeric part stops the comparison
		}
		return false; // current version .
	}
	
	/**
	 * If the Activity has been collected the result is dropped, because the callback is posted
	 * only through it.
	 */
	private void notifyCallback(int retcode, String retmsg) {
		BeldelinUtil.logd(LOG_TAG, "callback:" + retcode + ":retMsg:" + retmsg + ":" + callback);
		if(activityRef.get() != null)
			activityRef.get().runOnUiThread(new UpdateCallbackRunnable(this, retcode, retmsg));
	}

	void openUrl(String url) {
		if(activityRef.get() != null) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			activityRef.get().startActivity(intent);
		}
	}
}
