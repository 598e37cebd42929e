/*
 * Runs the blocking request on its own thread. track_url is overwritten only on retcode 0. A
 * network or JSON failure is logged and leaves the stored value as it was.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Registers this device and its push token with the platform server and stores the track_url
 * it answers with in "BeldelinUser", where track reads it.
 */
class PushInitTask extends Thread {
	final Context context;

	PushInitTask(Context context) {
		this.context = context;
	}

	public void run() {
		Bundle params = new Bundle();
		params.putString("pid", Beldelin.getProductId());
		params.putString("package", context.getPackageName());
		params.putString("deviceId", BeldelinUtil.getLocalAndroidId(context));
		params.putString("udid", Beldelin.getOpenUDID(context));
		// This is "" when no device token has been stored yet.
		params.putString("devicetoken", BeldelinUtil.readPrefs(context, "BeldelinUser", "devicetoken"));
		// This is "" before a login has stored a uid.
		params.putString("uid", Beldelin.getUserId());
		params.putString("deviceType", "1");
		try {
			JSONObject json = BeldelinUtil.parseJson(BeldelinUtil.openUrl(
					Beldelin.url + "/?act=Push.init", "POST", params, ""));
			if (json.getInt("retcode") == 0) {
				// getJSONObject throws when data is missing, which the catch logs. optString gives
				// "" when track_url is absent, so a successful reply without it stores "".
				String trackUrl = json.getJSONObject("data").optString("track_url");
				BeldelinUtil.savePrefs(context, "BeldelinUser", "track_url", trackUrl);
			}
			BeldelinUtil.logd("PushInitTask", "resp:" + json);
		} catch (Exception e) {
			BeldelinUtil.logd("PushInitTask", "init push error:" + e.getMessage());
		}
	}
}
