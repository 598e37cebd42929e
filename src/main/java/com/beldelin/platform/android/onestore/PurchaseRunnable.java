/*
 * Runs on the UI thread once an order exists and opens the ONE store payment screen for the goods
 * held by the CreateOrderListener. It uses request code 1000, so OnestoreIAP.onActivityResult can
 * route the result.
 */
package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.Beldelin;

final class PurchaseRunnable implements Runnable {
	final CreateOrderListener orderListener;
    final String orderId;
    PurchaseRunnable(CreateOrderListener orderListener, String orderId) {
		this.orderListener = orderListener;
        this.orderId = orderId;
	}
    @Override
    public final void run() {
        // 구매 결과 수신 리스너
        PurchaseFlowHandler purchaseListener = new PurchaseFlowHandler (orderListener.iap);
        
        // 주문 ID를 이용한 구매 요청
        String developerPayload = orderId + "___" + Beldelin.getProductId();
        
        // For order "A1" and product "p9", the developer payload is "A1___p9".
        orderListener.iap.manager.launchPurchaseFlowAsync(orderListener.iap.apiVersion, orderListener.activity, 1000,
        		orderListener.goodsId, orderListener.goodsName, orderListener.iap.productType, developerPayload, "", false, purchaseListener);
    }
    
}
