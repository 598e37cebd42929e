/*
 * Runs on the main looper to launch the Huawei pay SDK for one order, with results going to a new
 * PayCallback. Its parameter map is built from HwIAP's static merchant settings, the listener's
 * item name and amount, and the server's order id and sign.
 */
package com.beldelin.platform.android.hwpay;

import com.huawei.oversea.pay.api.HwPayTask;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.HashMap;
import java.util.Map;

final class PayConfirmTask implements Runnable {
	final HwOrderListener listener;
	final String orderId;
	final String sign;

	PayConfirmTask(HwOrderListener listener,String orderId,String sign) {
		this.listener = listener;
		this.orderId = orderId;
		this.sign = sign;
	}

	public final void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userID", HwIAP.payId);
		params.put("applicationID", HwIAP.appId);
		params.put("amount", listener.amount);
		params.put("productName", listener.itemName);
		params.put("productDesc", listener.itemName);
		// The server-issued order id is sent as requestId.
		params.put("requestId", orderId);
		params.put("currency", HwIAP.currency);
		params.put("country", HwIAP.country);
		params.put("url", Beldelin.getPayInterfaceUrl("hwpay/payinterface.php"));
		params.put("siteId", HwIAP.siteId);
		params.put("sign", sign);
		
		params.put("userName", Beldelin.getUserId());
		// extReserved joins the product id and the currency with a double underscore; for example,
		// a product id of 7 and the currency USD give "7__USD".
		params.put("extReserved", Beldelin.getProductId() + "__"
				+ HwIAP.currency);
		params.put("serviceCatalog", "X6");
		BeldelinUtil.logd("com.beldelin.platform.android.hwpay.HwIAP", params.toString());
		HwPayTask payTask = new HwPayTask();
		payTask.startPay(listener.activity,params , new PayCallback());
	}
}
