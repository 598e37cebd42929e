package com.beldelin.platform.android;

import android.os.Bundle;
import android.os.Message;

import org.json.JSONObject;

/**
 * Asks the platform server where this device is (ip, country, province, city) and hands the
 * answer to TrackingHandler; on failure the fields stay empty.
 */
class InitRunnable implements Runnable {
    final BeldelinTrackingUtills utils;

    InitRunnable(BeldelinTrackingUtills utils) {
        this.utils = utils;
    }

    public void run() {
        Bundle data = new Bundle();
        try {
            JSONObject json = BeldelinUtil.parseJson(BeldelinUtil.openUrl(
                    Beldelin.url + "/?act=Tracking.ip", "GET", null, ""));
            JSONObject location = json.getJSONObject("data");
            for (String key : new String[] {"ip", "country", "province", "city"})
                data.putString(key, location.optString(key));
        } catch (Exception e) {
            BeldelinUtil.logd(BeldelinTrackingUtills.TAG, "ip error:" + e.getMessage());
        }
        Message msg = utils.handler.obtainMessage();
        msg.setData(data);
        utils.handler.sendMessage(msg);
    }
}
