package com.beldelin.platform.android;

import android.os.Bundle;

/**
 * Asks the platform server about the update target; a failed request goes back through
 * requestUpdateInfo, which falls back to the cached reply after three tries.
 */
final class UpdateRequestTask implements Runnable {
	final BeldelinUpdater updater;

	UpdateRequestTask(BeldelinUpdater updater) {
		this.updater = updater;
	}

	@Override
	public final void run() {
		Bundle params = new Bundle();
		params.putString("packageName", updater.updateTarget);
		params.putString("version", updater.currentVersion);
		try {
			String resp = BeldelinUtil.openUrl(BeldelinConf.getConf().getUrlConf().getUpdateUrl(), "GET", params, "");
			updater.parseUpdateResponse(resp);
		} catch (Exception e) {
			BeldelinUtil.logd(BeldelinUpdater.LOG_TAG, "request failed:" + e.getMessage());
			updater.requestUpdateInfo();
		}
	}
}
