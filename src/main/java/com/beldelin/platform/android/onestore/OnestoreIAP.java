/*
 * Holds the shared ONE store billing state (activity, PurchaseClient, API version 5, in-app
 * product type) that the listeners in this package read through their iap field. initOnestore must
 * run first, because it creates the PurchaseClient and connects; the listener chain then checks
 * billing support, consumes leftover purchases and reports to the InitCallback. purchase asks the
 * server for an order. The host activity must forward onActivityResult so that purchase (1000) and
 * login (2000) results reach the PurchaseClient, and onDestroy ends the connection.
 */
package com.beldelin.platform.android.onestore;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;
import com.onestore.iap.api.IapEnum;
import com.onestore.iap.api.PurchaseClient;

import java.util.ArrayList;
import java.util.List;

public class OnestoreIAP {
	private static OnestoreIAP instance = null;
	Activity activity;
    PurchaseClient manager;
    int apiVersion = 5;
    String productType = IapEnum.ProductType.IN_APP.getType();

    public interface InitCallback {
        public void onComplete(int retCode, String retMsg);
    }

    private String publicKey = "";

    private OnestoreIAP(Activity activity){
    	this.activity = activity;
    }
    
    /**
     * Only the first call creates the instance; later calls return that same instance, still bound
     * to the first Activity, even when another one is passed.
     */
    public static OnestoreIAP getInstance(Activity activity){
        if(instance == null) {
        	instance = new OnestoreIAP(activity);
        }
		return instance;
    }

    public void initOnestore(InitCallback callback) {
        // An absent or empty onestore.publickey meta-data entry stops setup with code -5 before
        // any PurchaseClient exists, so manager stays null.
        publicKey = BeldelinProxy.getInstance().getMetaData().getString("onestore.publickey", "");
        if (TextUtils.isEmpty(publicKey)) {
        	callback.onComplete(-5, "publickey is null");
        	return;
        } 
        InitConnectListener connectListener = new InitConnectListener(this, callback);
        this.manager = new PurchaseClient(activity, publicKey);
        this.manager.connect(connectListener);
    }

    public void purchase(Activity activity, String goodsId, String goodsName) {
        List<String> ext = new ArrayList<String>();
        // For goodsId "gem100" the entry is the text goodsId":"gem100, which is handed to Beldelin
        // before the order request.
        ext.add("goodsId\":\"" + goodsId);

        Beldelin.setPayOrderExt(ext);
        BeldelinToastUtil.showProgressDialog(activity, "", "로드 중...");

        Beldelin.getOrder("onestore", new CreateOrderListener(this, activity, goodsId, goodsName));
    }

    public void onDestroy() {
        if(this.manager == null) {
            // 로그
            BeldelinUtil.logd("Beldelin.onestore", "PurchaseClient is not initialized");
            return;
        }

        this.manager.terminate();
    }

    public void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
        System.out.println("onActivityResult resultCode " + resultCode);
        // Codes 1000 and 2000 match the request codes given to launchPurchaseFlowAsync in
        // PurchaseRunnable and to launchLoginFlowAsync in BillingCheckListener. A cancelled
        // purchase closes with -7, the code PurchaseFlowHandler also uses for a user cancel, while
        // a cancelled login only hides the dialog shown before the login flow.
        switch (requestCode) {
            // 구매 요청 코드
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    boolean hasError = this.manager.handlePurchaseData(data);
                    if (!hasError) {
                        // 로그
                        BeldelinUtil.logd("Beldelin.onestore", "onActivityResult handlePurchaseData false ");
                    }
                } else {
                    // 로그（사용자가 취소）
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult user canceled");
                    Beldelin.purchaseClose(-7, "purchase:user canceled");
                }
            break;
            // 로그인 요청 코드
            case 2000:
                if (resultCode == Activity.RESULT_OK) {
                    boolean hasError = this.manager.handleLoginData(data);
                    if (!hasError) {
                        // 로그
                        BeldelinUtil.logd("Beldelin.onestore", "onActivityResult handleLoginData false ");
                    }
                } else {
                    // 로그（사용자가 취소）
                    BeldelinUtil.logd("Beldelin.onestore", "onActivityResult user canceled");
                    BeldelinToastUtil.hideProgressDialog();
                }
                break;
        }
    }
}
