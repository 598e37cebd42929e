package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.PurchaseClient;

/**
 * Relays connection events to the init callback; success is not reported here but by
 * BillingCheckListener.
 */
final class InitConnectListener implements PurchaseClient.ServiceConnectionListener {
    final OnestoreIAP iap;
    final OnestoreIAP.InitCallback callback;

	InitConnectListener (OnestoreIAP iap, OnestoreIAP.InitCallback callback) {
        this.iap = iap;
        this.callback = callback;
	} 

    /**
     * 서비스 연결에 성공한 후 결제 API가 사용 가능한지 체크한다.
     */
    public final void onConnected() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "Service connected");
        
		BillingCheckListener billingListener = new BillingCheckListener(iap, callback);
        // 결제 API 사용 가능 확인
		iap.manager.isBillingSupportedAsync(iap.apiVersion, billingListener);
    }

    /**
     * 서비스 연결이 해제된 경우 호출된다.
     */
    public final void onDisconnected() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "Service disconnected");
        // Can arrive after init already reported 0, so the callback may be called more than once.
        callback.onComplete(-1, "Service disconnected.");
    }

    /**
     * ONE store 클라이언트 업데이트가 필요한 경우 호출된다.
     */
    public final void onErrorNeedUpdateException() {
        // 로그
        BeldelinUtil.logd("Beldelin.onestore", "connect onError 需要更新one store客户端");
        
        // ONE store 클라이언트 업데이트 화면으로 이동
        PurchaseClient.launchUpdateOrInstallFlow(iap.activity);
        // Reports -4 only after opening the update screen.
        callback.onComplete(-4, "connect onError：need update oneStore cliend to new veriosn");
    }

}
