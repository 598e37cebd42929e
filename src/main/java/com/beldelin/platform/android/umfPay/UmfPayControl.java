/*
 * Activity control that runs the native UMF payment for one order and reports its outcome. The
 * constructor fills the UmfRequest from the order fields and from the channel UmfIAP set, so it
 * must be built before that channel is cleared. onCreate initializes the UMF plugin and starts the
 * payment. onActivityResult clears the channel, finishes the activity and closes the purchase
 * according to the result code.
 */
package com.beldelin.platform.android.umfPay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.common.BeldelinActivityControl;
import com.umf.pay.plugin.UmfPayment;
import com.umf.pay.sdk.UmfRequest;

final class UmfPayControl extends BeldelinActivityControl {
	private UmfRequest request;
	private boolean debugMode;

	private String orderDesc;
	private String orderId;

	UmfPayControl(String merId, String orderDesc, String orderId,
			String tradeNo, String amount, String sign, boolean debugMode) {

		this.orderDesc=orderDesc;
		this.orderId=orderId;
		this.debugMode=debugMode;
		this.request = new UmfRequest();
		this.request.merId = merId;
		this.request.tradeNo = tradeNo;
		this.request.amount = amount;
		this.request.sign = sign;
		this.request.channel= UmfIAP.getChannel();
		// Only "wx" and "alipay" pass through; any other channel, for example "unionpay" or an
		// empty string, becomes "upay".
		if (!this.request.channel.equals("wx") && !this.request.channel.equals("alipay")) {
			this.request.channel = "upay";
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UmfPayment.setDebug(debugMode);
		UmfPayment.init(this.activity.getApplication());

		BeldelinUtil
				.logd("beldelinUmfControl", "request:" + this.request);
		UmfPayment.pay(this.activity, this.request);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		BeldelinUtil.logd("beldelinUmfControl", "onActivityResult:" + requestCode + ":resultCode:" +resultCode+
				":data:"+data);
		String payCode = "";
		String payMsg = "";
		// 6568: UMF 支付返回的请求码
		if (requestCode == 6568
				&& data != null) {
			payCode = data.getStringExtra("code");
			payMsg = data.getStringExtra("msg");
			BeldelinUtil.logd("beldelinUmfControl", "payCode:" + payCode + ":payMsg:" + payMsg);
		}
		UmfIAP.setChannel("");
		activity.finish();

		// "040406" closes with 999. "0000" shows any message, notifies purchaseListener with
		// orderId and closes with 0. Anything else closes with 1, including a null intent, another
		// request code or a null code.
		if ("040406".equals(payCode)) {
			Beldelin.purchaseClose(999, this.orderDesc);
		} else if ("0000".equals(payCode)) {
			if (!TextUtils.isEmpty(payMsg)) {
				BeldelinToastUtil.showMessage(activity, payMsg);
			}
			if (BeldelinProxy.getInstance().purchaseListener != null && this.orderId != null) {
				BeldelinProxy.getInstance().purchaseListener.onComplete(0, this.orderId);
			}
			Beldelin.purchaseClose(0, "umf purchase success");
		} else {
			Beldelin.purchaseClose(1, "umf purchase finish");
		}
	}

}
