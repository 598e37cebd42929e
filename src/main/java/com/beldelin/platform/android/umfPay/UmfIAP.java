/*
 * Starts a UMF purchase. It builds the merchant id, pay type and order description, records the
 * pay type as the shared channel, and passes the order fields to Beldelin.setPayOrderExt. It then
 * asks the server for a "umf" order, whose reply goes to OrderListener.
 */
package com.beldelin.platform.android.umfPay;

import android.content.Context;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.ArrayList;
import java.util.List;

public class UmfIAP {
	private static String channel = "";

	public static String getChannel() {
		return channel;
	}

	static void setChannel(String channel) {
		UmfIAP.channel = channel;
	}
	public static void purchase(Context context, String productName, String price, String payType) {
		BeldelinToastUtil.showProgressDialog(context, "", "加载中……");
		// For example productName "Gems" and price "6.00" give "Gems/6.00", used as the order
		// description when a purchase closes.
		String orderDesc=productName+"/"+price;
		int intMerId = BeldelinUtil.parseInt(BeldelinProxy.getInstance().getMetaData().get("Beldelin.umf_merId"));
		String merId;
		// When the metadata merchant id parses to 0, a fixed string is used instead.
		if(intMerId==0){
			merId="UMF_MER_ID_PLACEHOLDER";
		}else{
			merId=String.valueOf(intMerId);
		}
		boolean debugMode =BeldelinProxy.getInstance().getMetaData().getBoolean("Beldelin.debugMode");
		if(BeldelinProxy.getInstance().getMetaData().containsKey("Beldelin.umf_paytype")){
			payType=BeldelinProxy.getInstance().getMetaData().getString("Beldelin.umf_paytype");
		}

		UmfIAP.channel = payType;

		List<String> payExt = new ArrayList<String>();

		payExt.add("mer_id\":\"" + merId);
		payExt.add("paytype\":\"" + payType);
		payExt.add("amount\":\"" + price);
		payExt.add("goods_inf\":\"" + productName);

		Beldelin.setPayOrderExt(payExt);

		Beldelin.getOrder("umf",
				new OrderListener(context, merId, orderDesc, price, debugMode));
	}

}
