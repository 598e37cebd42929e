package com.beldelin.platform.android.onestore;

import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapResult;
import com.onestore.iap.api.PurchaseClient;

/**
 * Ends the login flow started by BillingCheckListener: hides its dialog and, after a login,
 * checks billing again so init can finish (leftover purchases). The game already had init's
 * result, so the second check's result is only logged.
 */
final class LoginFlowHandler implements PurchaseClient.LoginFlowListener, OnestoreIAP.InitCallback {
    final OnestoreIAP iap;

    LoginFlowHandler(OnestoreIAP iap) {
        this.iap = iap;
    }

    /**
     * 로그인에 성공했을 경우 호출된다.
     */
    public final void onSuccess() {
        BeldelinUtil.logd("Beldelin.onestore", "launchLoginFlowAsync onSuccess");
        BeldelinToastUtil.hideProgressDialog();
        // 결제 API 사용 가능 확인
        iap.manager.isBillingSupportedAsync(iap.apiVersion, new BillingCheckListener(iap, this));
    }

    public void onComplete(int retCode, String retMsg) {
        BeldelinUtil.logd("Beldelin.onestore", "init after login " + retCode + ", " + retMsg);
    }

    /**
     * 결제 API 오류 발생시 호출된다.
     * @param result 오류 정보 오브젝트
     */
    public final void onError(IapResult result) {
        BeldelinToastUtil.hideProgressDialog();
        BeldelinUtil.logd("Beldelin.onestore", "launchLoginFlowAsync onError, " + result.toString());
    }

    public final void onErrorRemoteException() {
        BeldelinToastUtil.hideProgressDialog();
        BeldelinUtil.logd("Beldelin.onestore", "launchLoginFlowAsync onError, 无法连接ONE store服务");
    }

    public final void onErrorSecurityException() {
        BeldelinToastUtil.hideProgressDialog();
        BeldelinUtil.logd("Beldelin.onestore", "launchLoginFlowAsync onError, 应用状态异常下请求支付");
    }

    public final void onErrorNeedUpdateException() {
        BeldelinToastUtil.hideProgressDialog();
        BeldelinUtil.logd("Beldelin.onestore", "launchLoginFlowAsync onError, 需要更新ONE store客户端");
    }
}
