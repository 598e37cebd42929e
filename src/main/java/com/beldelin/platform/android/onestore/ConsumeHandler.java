package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

/**
 * Every outcome is only logged; nothing is reported to the game or retried. A purchase whose
 * consume fails stays unconsumed and is handled again by QueryPurchasesHandler on the next
 * successful init.
 */
final class ConsumeHandler implements PurchaseClient.ConsumeListener {
	final OnestoreIAP iap;
    ConsumeHandler (OnestoreIAP iap) {
    	this.iap = iap;
 	} 
    /**
     * 소비 처리 성공시 호출된다.
     * @param purchaseData 구매 결과 오브젝트
     */
    public final void onSuccess(PurchaseData purchaseData) {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onSuccess, " + purchaseData.toString());
        
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     * @param result 오류 정보 오브젝트
     */
    public final void onError(IapResult result) {
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, " + result.toString());
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorRemoteException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, 无法连接ONE store服务");
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorSecurityException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, 应用状态异常下请求支付");
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorNeedUpdateException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "consumeAsync onError, 需要更新ONE store客户端 ");
    }
}
