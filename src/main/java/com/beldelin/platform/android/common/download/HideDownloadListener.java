/*
 * Button handler that calls hide() on the downloader for the info's URL, disables the manager's
 * dialogs and dismisses the dialog; unlike the cancel handler it calls hide() rather than stop()
 * and notifies no listener.
 */
package com.beldelin.platform.android.common.download;

import android.content.DialogInterface;

final class HideDownloadListener implements DialogInterface.OnClickListener {
	final BeldelinDownloadManager manager;
	final DownloadInfo info;
	
	HideDownloadListener(BeldelinDownloadManager manager,DownloadInfo info){
		this.manager = manager;
		this.info = info;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Downloader downloader = manager.downloaders.get(info.getDownloadUrl());
		if (downloader != null) {
			downloader.hide();
			BeldelinDownloadManager.disableDialogs(manager);
			
			dialog.dismiss();
		}
	}
}
