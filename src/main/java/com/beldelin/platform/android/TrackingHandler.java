/*
 * Runs on the main looper. It copies ip, country, province and city from a message's data into the
 * shared tracking utils, then starts their tracking thread.
 */
package com.beldelin.platform.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Takes the location InitRunnable fetched onto the main thread, then starts the tracking thread.
 */
class TrackingHandler extends Handler {
    final BeldelinTrackingUtills utils;

    TrackingHandler(BeldelinTrackingUtills utils) {
        super(Looper.getMainLooper());
        this.utils = utils;
    }

    /**
     * A key missing from the message reads as the empty string, so none of the four fields is null
     * after this.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        utils.ip = data.getString("ip", "");
        utils.country = data.getString("country", "");
        utils.province = data.getString("province", "");
        utils.city = data.getString("city", "");
        utils.startTrackingThread();
    }
}
