/*
 * Receives the server's order-creation result for one Huawei purchase and holds the activity, item
 * name and formatted amount that PayConfirmTask reads back.
 */
package com.beldelin.platform.android.hwpay;

import android.app.Activity;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinDataEntity;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class HwOrderListener implements Beldelin.GetOrderListener
{
	final Activity activity;
	final String itemName;
	final String amount;

	HwOrderListener(Activity activity,String itemName,String amount) {
		this.activity = activity;
		this.itemName = itemName;
		this.amount = amount;
	}

  public final void onComplete(int retCode, String retMsg, BeldelinDataEntity entity) {
    // The wait dialog shown by HwIAP.purchase is hidden before either branch runs.
    BeldelinToastUtil.hideProgressDialog();
    String orderId;
    String sign;
    if (retCode == 0) {
      try {
        // On success the entity data must be JSON with the string fields order_id and sign; if
        // either field is missing, a JSONException is thrown.
        JSONObject object = BeldelinUtil.parseJson(entity.getData());
        orderId = object.getString("order_id");
        sign = object.getString("sign");
        // Payment starts on the main looper through resultHandler, using the new order id and
        // signature.
        HwIAP.resultHandler.post(new PayConfirmTask(this,orderId, sign));
      }
      catch (JSONException e) {
    	  BeldelinToastUtil.showMessage(activity, "Generate order failed,please try again later.");
    	  // Code -1 makes PayResultHandler close the purchase as an order-creation error.
    	  HwIAP.resultHandler.sendEmptyMessage(-1); return;
      }
      
    }
    else
    {
      BeldelinToastUtil.showMessage(activity, "Generate order failed:"+ retMsg+ ",please try again later.");
      HwIAP.resultHandler.sendEmptyMessage(-1);
    }

  }
}
