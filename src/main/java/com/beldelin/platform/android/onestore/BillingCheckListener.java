package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;

/**
 * Init result codes: 0 success, -1 service error, -2 remote, -3 security, -4 needs update.
 */
final class BillingCheckListener implements PurchaseClient.BillingSupportedListener { 
    final OnestoreIAP iap;
    final OnestoreIAP.InitCallback callback;

	BillingCheckListener (OnestoreIAP iap, OnestoreIAP.InitCallback callback) {
		this.iap = iap;
        this.callback = callback;
	}
	
    /**
     * 결제 API의 사용이 승인되었을 경우 호출된다.
     * 
     */
    public final void onSuccess() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onSuccess");
        // Success is reported before unconsumed purchases are queried, so leftover purchases are
        // processed after the caller already sees 0.
        callback.onComplete(0, "Init onSuccess.");
        // 결제 완료 리스트를 받아 처리한다.
        QueryPurchasesHandler queryHandler = new QueryPurchasesHandler(iap);
        iap.manager.queryPurchasesAsync(iap.apiVersion, iap.productType, queryHandler);
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     * @param result 오류 정보 오브젝트
     */
    public final void onError(IapResult result) {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, " + result.toString());
        // 로그인이 필요한 경우이다.
        if (result.equalCode(10)) {
        	// Code 10 means login is needed; the login result returns through
        	// OnestoreIAP.onActivityResult with request code 2000.
        	BeldelinToastUtil.showProgressDialog(iap.activity, "", "로드 중...");
            // 로그인 결과를 받을 수 있는 리스너 생성
            LoginFlowHandler loginListener = new LoginFlowHandler(iap);
            // 로그인 서비스 시작
            iap.manager.launchLoginFlowAsync(iap.apiVersion, iap.activity, 2000, loginListener);
        }
        // Reached for every error code, even after a login flow was started, so init still reports
        // -1.
        callback.onComplete(-1, "isBillingSupportedAsync onError, " + result.toString());
    }
    
    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorRemoteException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, 无法连接ONE store服务");
        callback.onComplete(-2, "isBillingSupportedAsync onError：connect one store failed.");
    }
    
    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorSecurityException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, 应用状态异常下请求支付");
        callback.onComplete(-3, "isBillingSupportedAsync onError：need install onestore client and service.");
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     */
    public final void onErrorNeedUpdateException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "isBillingSupportedAsync onError, 需要更新ONE store客户端");
        callback.onComplete(-4, "isBillingSupportedAsync onError：need update oneStore cliend to new veriosn.");
    }
}
