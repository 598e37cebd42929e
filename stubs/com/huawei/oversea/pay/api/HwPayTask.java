/*
 * Stand-in for Huawei's overseas pay SDK (HwPayTask and its result callback), which no registry
 * serves. startPay answers unpaid (a cancel) unless a test's own call set the next answer; a
 * request without requestId, amount or sign fails.
 */
package com.huawei.oversea.pay.api;

import android.app.Activity;

import java.util.Map;

public class HwPayTask {
	public static final int PAID = 0, FAILED = 1, CANCELED = 2;

	/** Hears the end of a pay: one of the results above and the pay's requestId. */
	public interface PayResultCallback {
		void onResult(int result, String requestId);
	}

	/** The params of the last startPay. */
	public static Map<String, String> lastParams;
	private static int next = CANCELED;

	/** A test's own call: the next pay ends with this result. */
	public static void answerNext(int result) {
		next = result;
	}

	public void startPay(Activity activity, Map<String, String> params, PayResultCallback callback) {
		lastParams = params;
		int result = next;
		next = CANCELED;
		for (String key : new String[] { "requestId", "amount", "sign" })
			if (params.get(key) == null || params.get(key).isEmpty())
				result = FAILED;
		callback.onResult(result, params.get("requestId"));
	}
}
