/*
 * Button handler for a download dialog that stops the matching downloader, disables the manager's
 * dialogs, dismisses the dialog and reports status -102 "cancel" to the manager's listener when
 * one is set.
 */
package com.beldelin.platform.android.common.download;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	final BeldelinDownloadManager manager;
	final DownloadInfo info;
	
	CancelDownloadListener(BeldelinDownloadManager manager,DownloadInfo info){
		this.manager = manager;
		this.info = info;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Downloader downloader = manager.downloaders.get(info.getDownloadUrl());
		// With no downloader registered for this URL the click does nothing, and the dialog stays
		// open.
		if (downloader != null) {
			downloader.stop();
			BeldelinDownloadManager.disableDialogs(manager);
			dialog.dismiss();
			if (manager.downloadListener != null)
				manager.downloadListener.onChangeStat(-102, "cancel");
		}
	}
}
