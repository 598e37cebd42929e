/*
 * Stand-in for the UMF pay SDK's payment screen: it answers at once with the "code" and "msg"
 * extras, unpaid ("1001") unless a test's own call to UmfPayment.answerNext set another code.
 */
package com.umf.pay.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmfPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String code = UmfPayment.next == null ? "1001" : UmfPayment.next;
        UmfPayment.next = null;
        String msg = "trade " + request.getStringExtra("tradeNo") + " of " + request.getStringExtra("amount")
                + " by " + request.getStringExtra("channel") + ("0000".equals(code) ? " paid" : " unpaid");
        setResult(RESULT_OK, new Intent().putExtra("code", code).putExtra("msg", msg));
        finish();
    }
}
