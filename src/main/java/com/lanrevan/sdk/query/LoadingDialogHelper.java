package com.lanrevan.sdk.query;

import android.app.Activity;

import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.IPayCallback;

/**
 * The loading dialog of a query and the delivery of its one result, both on the UI thread.
 */
class LoadingDialogHelper {

	static void showLoading(Activity activity, CharSequence title, CharSequence msg) {
		BeldelinToastUtil.showProgressDialog(activity, title.toString(), msg.toString());
	}

	/** Closes the loading dialog and hands msg to the callback; without a callback it is only logged. */
	static void deliverResult(final IPayCallback callback, Activity activity, final BlueMessage msg) {
		BeldelinToastUtil.hideProgressDialog();
		BeldelinToastUtil.handler.post(new Runnable() {
			public void run() {
				if (callback != null)
					callback.onFinished(msg);
				else
					BeldelinUtil.logd("LoadingDialogHelper", msg.getCode() + " " + msg.getDesc());
			}
		});
	}
}
