/*
 * Sends the bundle to url as one GET on its own thread. The reply and any failure are only logged,
 * so the caller never hears how it went.
 */
package com.beldelin.platform.android;

import android.os.Bundle;

/**
 * Sends one push tracking event to the stored track_url.
 */
class TrackReportTask extends Thread {
	final String url;
	final Bundle data;

	TrackReportTask(String url, Bundle data) {
		this.url = url;
		this.data = data;
	}

	public void run() {
		try {
			String resp = BeldelinUtil.openUrl(url, "GET", data, "");
			BeldelinUtil.logd("TrackReportTask", "resp:" + resp);
		} catch (Exception e) {
			BeldelinUtil.logd("TrackReportTask", "track error:" + e.getMessage());
		}
	}
}
