/*
 * Posts the purchase's payload, signature and data to the onestore pay interface and parses the
 * JSON reply. Beldelin.purchaseClose is then posted to BeldelinToastUtil.handler with the outcome.
 * The OnestoreIAP argument is not kept.
 */
package com.beldelin.platform.android.onestore;

import android.os.Bundle;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.PurchaseData;

import org.json.JSONObject;

/**
 * Sends one purchase (developer payload "orderId___pid", signature, data) to the platform server
 * for delivery, then ends the purchase with the server's retcode and retmsg, or -1 when the
 * request fails.
 */
final class PurchaseDataTask implements Runnable {
    final PurchaseData purchaseData;

    PurchaseDataTask(OnestoreIAP iap, PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }

    public final void run() {
        int code;
        String msg;
        try {
            Bundle params = new Bundle();
            params.putString("payload", purchaseData.getDeveloperPayload());
            params.putString("signature", purchaseData.getSignature());
            params.putString("data", purchaseData.getPurchaseData());
            // Any failure lands in the catch and becomes -1, whether from the request, the JSON
            // parse or a missing retcode. A missing retmsg gives the empty string instead.
            JSONObject json = BeldelinUtil.parseJson(BeldelinUtil.openUrl(
                    Beldelin.getPayInterfaceUrl("onestore/payinterface.php"), "POST", params, ""));
            code = json.getInt("retcode");
            msg = json.optString("retmsg");
        } catch (Exception e) {
            code = -1;
            msg = "onestore deliver error:" + e.getMessage();
        }
        BeldelinUtil.logd("Beldelin.onestore", "deliver " + purchaseData.getDeveloperPayload() + ": " + code + ", " + msg);
        // Copied into finals for the posted Runnable, because purchaseClose runs on the handler's
        // looper, not on this thread.
        final int retcode = code;
        final String retmsg = msg;
        BeldelinToastUtil.handler.post(new Runnable() {
            public void run() {
                Beldelin.purchaseClose(retcode, retmsg);
            }
        });
    }
}
