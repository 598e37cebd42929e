/*
 * Handles download-state messages on the given looper and keeps one shared "loading" dialog in the
 * manager's dialog map. Message 1 carries a DownloadInfo, which swaps the loading dialog for the
 * progress display, or carries null, which shows the loading dialog. Message 2 carries a file path
 * to install, and any other code shows the download-failed toast.
 */
package com.beldelin.platform.android.common.download;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;

import com.beldelin.platform.android.BeldelinToastUtil;

final class DownloadMessageHandler extends Handler {
	final BeldelinDownloadManager manager;
	DownloadMessageHandler(BeldelinDownloadManager manager,Looper looper){
		super(looper);
		this.manager = manager;
	}
	@Override
	public final void handleMessage(Message msg) {
		DownloadInfo info = null;
		String path = null;
		// The dialog is created once and cached under "loading", so later messages reuse the same
		// instance.
		ProgressDialog loading = manager.progressDialogs.get("loading");
		if (loading == null) {
			loading = new ProgressDialog(manager.context);
			loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loading.setMessage("Loading...");
			manager.progressDialogs.put("loading", loading);
		}

		switch (msg.what) {
		case 1:
			info = (DownloadInfo) msg.obj;
			if (info != null) {
				loading.dismiss();
				BeldelinDownloadManager.showProgress(manager, info);
			} else {
				loading.show();
			}
			break;
		case 2:
			path = (String) msg.obj;
			if (path != null) {
				manager.installApk(path);
			}
			break;
		default:
			if (manager.cancelable) {
				loading.dismiss();
			}
			BeldelinToastUtil.showMessage(manager.context,
					BeldelinDownloadManager.downloadFailedLabel);

			// Only negative codes reach the listener, as -101 "download fail"; any other unmatched
			// code just shows the toast.
			if (manager.downloadListener != null && msg.what < 0) {
				if (loading != null && loading.isShowing())
					loading.dismiss();
				manager.downloadListener.onChangeStat(-101, "download fail");
			}
			break;
		}
		
	}
}
