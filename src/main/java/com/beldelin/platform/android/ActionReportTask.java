/*
 * Posts one report as a form to {url}/?act=<act> on whatever thread runs it. A failure is only
 * logged, so a failed report is lost. Subclasses change only act().
 */
package com.beldelin.platform.android;

import android.os.Bundle;

/**
 * Sends one action report to the platform server.
 */
class ActionReportTask implements Runnable {
    final Bundle data;

    ActionReportTask(BeldelinTrackingUtills utils, Bundle data) {
        this.data = data;
    }

    String act() {
        return "Tracking.action";
    }

    public void run() {
        send(act(), data);
    }

    /**
     * Shared with InitReportRunnable, which sends to "Tracking.init" without creating a task.
     */
    static void send(String act, Bundle data) {
        try {
            String resp = BeldelinUtil.openUrl(Beldelin.url + "/?act=" + act, "POST", data, "");
            BeldelinUtil.logd(BeldelinTrackingUtills.TAG, act + ":" + resp);
        } catch (Exception e) {
            BeldelinUtil.logd(BeldelinTrackingUtills.TAG, act + " error:" + e.getMessage());
        }
    }
}
