package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import java.util.List;

/**
 * Handles purchases still unconsumed when init succeeds. Errors are only logged and never change
 * the init result already reported.
 */
final class QueryPurchasesHandler implements PurchaseClient.QueryPurchaseListener {
    final OnestoreIAP iap;
    
    QueryPurchasesHandler(OnestoreIAP iap) {
        this.iap = iap;
 	}

    /**
     * 결제 완료된 상품 리스트를 받아 소비처리 일치를 위해 리스너를 호출한다.
     * @param purchaseDataList 결제 완료 데이터 리스트
     * @param productType 조회한 상품 유형
     */
    public final void onSuccess(List<PurchaseData> purchaseDataList, String productType) {
        // Only IN_APP products are processed; AUTO products are left as they are.
        System.out.println("queryPurchasesAsync onSuccess, " + purchaseDataList);

        // 조회 한 상품에 대한 처리를 진행한다.
        if (IapEnum.ProductType.IN_APP.getType().equalsIgnoreCase(productType)) {
            // 구매이력이 있고, 소비되지 않은 상품 리스트를 받은 경우
            if (purchaseDataList != null && purchaseDataList.size() > 0) {
                // Each purchase gets its own delivery thread and consume call, with no developer
                // payload check, unlike PurchaseFlowHandler. A null or empty list does nothing.
                for (PurchaseData purchaseData : purchaseDataList) {
                	Thread thread = new Thread(new PurchaseDataTask(iap, purchaseData));
        	        thread.start();
        	        
                    // 소비 처리
                    ConsumeHandler consumeHandler = new ConsumeHandler(iap);
                    // Consume starts right after the thread, not after delivery finishes.
                    iap.manager.consumeAsync(iap.apiVersion, purchaseData, consumeHandler);
                }
            }
        } else if (IapEnum.ProductType.AUTO.getType().equalsIgnoreCase(productType)) {
            // 자동결제 상품은 별도 처리가 없다.
        }
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     * @param result 오류 정보 오브젝트
     */
    public final void onError(IapResult result) {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, " + result.toString());
    }
    
    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorRemoteException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, 无法连接ONE store服务");
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorSecurityException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, 应用状态异常下请求支付");
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorNeedUpdateException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "queryPurchasesAsync onError, 需要更新ONE store客户端 ");
    }
}
