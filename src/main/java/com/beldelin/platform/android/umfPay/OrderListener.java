/*
 * Handles the server's reply to the UMF order request made by UmfIAP.purchase. On success the
 * order JSON either carries a url, which is opened in a browser as an H5 payment page and closes
 * the purchase at once, or carries order_id, trade_no and sign, which start UmfPayControl to run
 * the native payment. Each path except the native one clears the shared UmfIAP channel.
 */
package com.beldelin.platform.android.umfPay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.beldelin.platform.android.common.BeldelinActivityUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class OrderListener implements Beldelin.GetOrderListener {

	final Context context;
	final String merId;
	final String description;
	final String price;
	final boolean debugMode;

	OrderListener(Context context, String merId, String description, String price, boolean debugMode) {
		this.context=context;
		this.merId=merId;
		this.description=description;
		this.price=price;
		this.debugMode=debugMode;
	}

	@Override
	public final void onComplete(int retCode, String retMsg,
			BeldelinDataEntity beldelinDataEntity) {
		BeldelinToastUtil.hideProgressDialog();
		if(retCode==0){
			String json = beldelinDataEntity.getData();
			try {
				// A missing order_id, trade_no or sign throws JSONException and lands in the catch
				// below, which closes the purchase with -1.
				JSONObject jobj = BeldelinUtil.parseJson(json);
				if (jobj.has("url")) {
					// 返回网页地址时，用浏览器打开 H5 支付页
					String payurl = jobj.getString("url");
					Uri uri = Uri.parse(payurl);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					context.startActivity(intent);
					UmfIAP.setChannel("");
					Beldelin.purchaseClose(retCode,  "open h5 payment windows");
				} else {
					// 拉起控件，支付返回会进入onActivityResult
					String orderId = jobj.getString("order_id");
					String tradeNo = jobj.getString("trade_no");
					String sign = jobj.getString("sign");

					BeldelinActivityUtil
							.start(context, new UmfPayControl(
									merId, description,
									orderId, tradeNo, price, sign, debugMode));

				}
			} catch (JSONException e) {
				UmfIAP.setChannel("");
				BeldelinToastUtil.showMessage(context, "生成订单失败，请稍后再试");
				Beldelin.purchaseClose(-1, "umfPurchase create order error");
			}
		}else{
			UmfIAP.setChannel("");
			// Only positive codes other than 999 show retMsg; for example 999 or -1 close
			// silently, passing retCode and the order description on.
			if (retCode > 0 && retCode != 999) {
				BeldelinToastUtil.showMessage(context, retMsg);
			}
			Beldelin.purchaseClose(retCode, description);
		}
	}

}
