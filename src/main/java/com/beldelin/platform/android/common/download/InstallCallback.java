package com.beldelin.platform.android.common.download;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

/**
 * On a good answer to the install report, marks the download as sent so it is reported once.
 */
final class InstallCallback implements Beldelin.DialogListener {
	final DownloadInfo info;
	final DownloadDBHelper dbHelper;

	InstallCallback(DownloadInfo info, DownloadDBHelper dbHelper){
		this.info = info;
		this.dbHelper = dbHelper;
	}
	@Override
	public final void onComplete(int retcode, String retmsg) {
		BeldelinUtil.logd("InstallCallback", retcode + ":" + retmsg);
		try {
			if (retcode == 0 && BeldelinUtil.parseJson(retmsg).getInt("retcode") == 0) {
				info.setIsSend(1);
				dbHelper.saveInfo(info);
			}
		} catch (Exception e) {
			BeldelinUtil.logd("InstallCallback", e.getMessage());
		}
	}
}
