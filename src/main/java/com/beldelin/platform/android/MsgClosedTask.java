package com.beldelin.platform.android;

import android.content.Context;

/**
 * Reports that a push message was closed (status "3"), the same way as MsgOpenedTask.
 */
class MsgClosedTask extends MsgOpenedTask {

	MsgClosedTask(Context context, String batchId) {
		super(context, batchId);
	}

	String status() {
		return "3";
	}
}
