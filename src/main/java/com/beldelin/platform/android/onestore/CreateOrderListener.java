/*
 * Receives the server's order-creation result for a ONE store purchase started by
 * OnestoreIAP.purchase. It first dismisses the progress dialog that purchase showed. On success it
 * reads the order id from the response and posts a PurchaseRunnable to the activity's UI thread,
 * which opens the payment screen. Every failure shows a toast and closes the purchase through
 * Beldelin.purchaseClose.
 */
package com.beldelin.platform.android.onestore;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class CreateOrderListener implements Beldelin.GetOrderListener {
    final OnestoreIAP iap;
    final Activity activity;
    final String goodsId;
    final String goodsName;
    CreateOrderListener (OnestoreIAP iap, Activity activity, String goodsId, String goodsName) {
		this.iap = iap;
        this.activity = activity;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
	}
    /**
     * 订单创建完成时调用此回调。
     *
     * @param retCode   订单创建结果
     * @param retMsg    订单创建结果描述
     * @param entity    订单创建结果实体
     */
    @Override
    public final void onComplete(int retCode, String retMsg, BeldelinDataEntity entity) {
        BeldelinToastUtil.hideProgressDialog();
        if (retCode == 0) {
            String orderId;
            String responseData = entity.getData();
            
            JSONObject jsData;
            try {
                jsData = BeldelinUtil.parseJson(responseData);
                // A response without an order_id string throws JSONException and takes the failure
                // branch below; for data {"order_id":"A1"}, orderId becomes "A1".
                orderId = jsData.getString("order_id");

                activity.runOnUiThread(new PurchaseRunnable(this, orderId));

            } catch (JSONException e) {
                BeldelinToastUtil.showMessage(activity, "실패 주문을 생성, 나중에 다시 시도해주세요");
                Beldelin.purchaseClose("onestore create order error");
            }
        } else {
            BeldelinToastUtil.showMessage(activity, "실패 주문을 생성:"+retMsg+"，나중에 다시 시도해주세요");
            Beldelin.purchaseClose("onestore create order error");
        }
    }
}
