/*
 * Dialog button that holds every argument startDownload needs, so the download begins only after
 * the user confirms. It dismisses the dialog first, then calls startDownload with the stored
 * context and app details.
 */
package com.beldelin.platform.android.common.download;

import android.content.Context;
import android.content.DialogInterface;

final class ContinueListener implements DialogInterface.OnClickListener {
	final BeldelinDownloadManager manager;
	final Context context;
	final String appName, pkgname, versionCode, versionName, downloadUrl;

	ContinueListener(BeldelinDownloadManager manager, Context context, String appName, String pkgname,
			String versionCode, String versionName, String downloadUrl){
		this.manager = manager;
		this.context = context;
		this.appName = appName;
		this.pkgname = pkgname;
		this.versionCode = versionCode;
		this.versionName = versionName;
		this.downloadUrl = downloadUrl;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		manager.startDownload(context, appName, pkgname, versionCode, versionName, downloadUrl);
	}
}
