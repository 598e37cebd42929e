package com.beldelin.platform.android;

import android.content.Context;
import android.text.TextUtils;

/**
 * Reports that a push message was opened (status "2"), from the data MessagingService saved
 * under its batchId in "push_data"; nothing is sent for an unknown batchId.
 */
class MsgOpenedTask extends Thread {
	final Context context;
	final String batchId;

	MsgOpenedTask(Context context, String batchId) {
		this.context = context;
		this.batchId = batchId;
	}

	String status() {
		return "2";
	}

	public void run() {
		String extras = BeldelinUtil.readPrefs(context, "push_data", batchId);
		if (TextUtils.isEmpty(extras))
			return;
		BeldelinNoticeUtil.reportMsg(context,
				BeldelinNoticeUtil.getPushData(context, extras, status()));
	}
}
