/*
 * Logs a Huawei pay result, then sends HwIAP.resultHandler an empty message: 0 for paid, -4 for
 * canceled and -3 for any other result.
 */
package com.beldelin.platform.android.hwpay;

import com.huawei.oversea.pay.api.HwPayTask;
import com.beldelin.platform.android.BeldelinUtil;

final class PayCallback implements HwPayTask.PayResultCallback {
	public final void onResult(int result, String requestId) {
		BeldelinUtil.logd("com.beldelin.platform.android.hwpay.HwIAP", "pay result " + result + " " + requestId);
		if (result == HwPayTask.PAID)
			HwIAP.resultHandler.sendEmptyMessage(0);
		else if (result == HwPayTask.CANCELED)
			HwIAP.resultHandler.sendEmptyMessage(-4);
		else
			HwIAP.resultHandler.sendEmptyMessage(-3);
	}
}
