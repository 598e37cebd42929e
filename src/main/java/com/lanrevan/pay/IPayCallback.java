package com.lanrevan.pay;

/**
 * Hears the one result of a payment call, on the UI thread.
 */
public interface IPayCallback {
	void onFinished(BlueMessage msg);
}
