/*
 * Builds the start report on the thread that runs it: product, device id, brand and model, SDK
 * level, app version, package and the u and u2 meta-data. It then sends the report to
 * Tracking.init through ActionReportTask.send, which only logs a failure.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

/**
 * Reports the game's start (action "init") to the platform server.
 */
class InitReportRunnable implements Runnable {
    final Context context;

    InitReportRunnable(Context context) {
        this.context = context;
    }

    public void run() {
        Bundle data = new Bundle();
        data.putString("action", BeldelinTrackingUtills.INIT);
        data.putString("product_id", Beldelin.getProductId());
        // Uses the android id, or the stored uuid when the android id is empty.
        data.putString("device_id", BeldelinUtil.getAutoId(context));
        data.putString("device_info", Build.BRAND + " " + Build.MODEL);
        data.putString("device_version", String.valueOf(Build.VERSION.SDK_INT));
        data.putString("app_version", BeldelinUtil.getApplicationVersion(context));
        data.putString("package", context.getPackageName());
        // getParam returns null when the meta-data key is absent, and encodeParams then sends that
        // field empty.
        data.putString("unionid", BeldelinConf.getParam("u"));
        data.putString("subunionid", BeldelinConf.getParam("u2"));
        ActionReportTask.send("Tracking.init", data);
    }
}
