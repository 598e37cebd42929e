/*
 * Handler that maps purchase result codes to Beldelin.purchaseClose calls with a status message: 0
 * finished, -1 order-creation error, -3 pay error, -4 cancel.
 */
package com.beldelin.platform.android.hwpay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beldelin.platform.android.Beldelin;

final class PayResultHandler extends Handler {
  PayResultHandler(Looper looper) {
    super(looper);
  }

  public final void handleMessage(Message msg)
  {
    // Any other code is ignored and does not close the purchase.
    switch (msg.what) {
    case 0:
      Beldelin.purchaseClose(0, "HW pay finish");
      break;
    case -1:
      Beldelin.purchaseClose(-1, "HwPurchase create order error");
      break;
    case -3:
      Beldelin.purchaseClose(-3, "HW pay error");
      break;
    case -4:
      Beldelin.purchaseClose(-4, "HW pay cancel");
      break;
    }
  }
}
