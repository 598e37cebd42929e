package com.lanrevan.sdk.query;

import android.app.Activity;

import com.lanrevan.pay.IPayCallback;

/**
 * Queries the status of one transaction off the UI thread; the callback hears the one result.
 */
public class PayStatusQuery {
	public static void start(IPayCallback callback, String transactionId, Activity activity, String payType, int retryCount) {
		new Thread(new PayStatusTask(callback, transactionId, activity, payType, retryCount)).start();
	}
}
