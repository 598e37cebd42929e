/*
 * Receives the outcome of the payment screen opened by PurchaseRunnable and maps it onto
 * Beldelin.purchaseClose codes. A successful purchase goes to a PurchaseDataTask on its own
 * thread, and the purchase is consumed through the shared PurchaseClient right after that thread
 * starts, without waiting for it.
 */
package com.beldelin.platform.android.onestore;

import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

final class PurchaseFlowHandler implements PurchaseClient.PurchaseFlowListener {
    final OnestoreIAP iap;
    PurchaseFlowHandler(OnestoreIAP iap) {
        this.iap = iap;
 	}
 	
    /**
     * 결제가 정상적으로 되었을 경우 호출된다.
     * @param purchaseData 구매 결과 오브젝트
     */
    public final void onSuccess(PurchaseData purchaseData) {
        System.out.println("launchPurchaseFlowAsync onSuccess, " + purchaseData.toString());
        
        // The payload is the orderId___productId string set in PurchaseRunnable. An empty payload
        // means the purchase cannot be tied to a server order, so it is closed with -1 and is
        // neither processed nor consumed.
        if(!TextUtils.isEmpty(purchaseData.getDeveloperPayload())){
        	Thread thread = new Thread(new PurchaseDataTask(iap, purchaseData));
 	        thread.start();

 	        // 소비 처리
 	        ConsumeHandler consumeHandler = new ConsumeHandler(iap);
 	        iap.manager.consumeAsync(iap.apiVersion, purchaseData, consumeHandler);
        }else{
        	Beldelin.purchaseClose(-1, "order is wrong.");
        }
    } 

    /**
     * 결제 API 오류 발생시 호출된다.
     * @param result 오류 정보 오브젝트
     */
    public final void onError(IapResult result) {
        System.out.println("launchPurchaseFlowAsync onError, " + result.toString());
        // IapResult code 1 counts as a user cancel and closes with -7, the same code as the non-OK
        // branch in OnestoreIAP.onActivityResult; every other result code closes with -8.
        if (result.equalCode(1)) {
            Beldelin.purchaseClose(-7, "purchase:user canceled");
        } else {
            Beldelin.purchaseClose(-8, "launchPurchaseFlowAsync onError, " + result.toString());
        }
    }
    
    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorRemoteException() {
        // 로그
        System.out.println("launchPurchaseFlowAsync onError, 无法连接ONE store服务 ");
        // The three exception callbacks close with -4, -5 and -6 in turn.
        Beldelin.purchaseClose(-4, "launchPurchaseFlowAsync onError: connect ONE store service failed.");
    }
    
    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorSecurityException() {
        // 로그
        System.out.println("launchPurchaseFlowAsync onError, 应用状态异常下请求支付 ");
        Beldelin.purchaseClose(-5, "launchPurchaseFlowAsync onError: please install onestore service and client.");
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorNeedUpdateException() {
        // 로그
        System.out.println("launchPurchaseFlowAsync onError, 需要更新ONE store客户端 ");
        Beldelin.purchaseClose(-6, "launchPurchaseFlowAsync onError: need update ONE store client.");
    }
}
