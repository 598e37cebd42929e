/*
 * Stand-in for the UMF pay SDK's entry point, which no registry serves. pay starts the stand-in
 * payment screen (UmfPayActivity) for result with request code 6568; the screen answers unpaid
 * unless a test's own call (answerNext) sets the code of the next answer ("0000" = paid).
 */
package com.umf.pay.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.umf.pay.sdk.UmfRequest;

public class UmfPayment {
    static volatile String next;

    public static void setDebug(boolean debug) {
    }

    public static void init(Application application) {
    }

    public static void pay(Activity activity, UmfRequest request) {
        activity.startActivityForResult(new Intent(activity, UmfPayActivity.class)
                .putExtra("merId", request.merId).putExtra("tradeNo", request.tradeNo)
                .putExtra("amount", request.amount).putExtra("sign", request.sign)
                .putExtra("channel", request.channel), 6568);
    }

    /** A test's own call: the next payment screen answers with this code. */
    public static void answerNext(String code) {
        next = code;
    }
}
