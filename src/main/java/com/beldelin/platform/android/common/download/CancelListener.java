/*
 * Dialog button that closes its dialog and, when a listener is set, reports (-102, "cancel") to
 * the manager's download listener. Nothing is started.
 */
package com.beldelin.platform.android.common.download;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	final BeldelinDownloadManager manager;

	CancelListener(BeldelinDownloadManager manager){
		this.manager = manager;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// -102 reports a user cancel, as for a running download.
		if (manager.downloadListener != null)
			manager.downloadListener.onChangeStat(-102, "cancel");
	}
}
