/*
 * Stand-in for the UMF pay SDK's payment request, which no registry serves: the fields the
 * project sets.
 */
package com.umf.pay.sdk;

public class UmfRequest {
    public String merId;
    public String tradeNo;
    public String amount;
    public String sign;
    public String channel;

    @Override
    public String toString() {
        return "UmfRequest{merId=" + merId + ", tradeNo=" + tradeNo + ", amount=" + amount
                + ", sign=" + sign + ", channel=" + channel + "}";
    }
}
