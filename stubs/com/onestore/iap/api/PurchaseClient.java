/*
 * Stand-in for the ONE store in-app purchase library (com.onestore.iap.api), which no registry
 * serves: the client. It answers unpaid: a purchase flow ends in the user-cancel result (code 1)
 * and no purchases are left over, unless a test's own call sets them (paid, owned, answer, user).
 * Answers come on the main looper. The login and purchase flows start an activity for result
 * with the request in its Intent; the stand-in shows no screen, so the result data handed to
 * handleLoginData / handlePurchaseData is that Intent.
 */
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseClient {
    public static final int REMOTE = -1, SECURITY = -2, UPDATE = -3;
    /** A test's own call: what every call answers, an IapResult code (10: login needed) or REMOTE, SECURITY, UPDATE; 0 = no error. */
    public static int answer;
    /** A test's own call: the user the login flow signs in; without one the login fails. */
    public static String user;
    /** A test's own call: products whose next purchase flow is paid. */
    public static final Set<String> paid = new HashSet<>();
    /** Purchases not consumed yet; a test may add leftovers. */
    public static final List<PurchaseData> owned = new ArrayList<>();

    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
        void onSuccess();
    }

    public interface LoginFlowListener extends ErrorListener {
        void onSuccess();
    }

    public interface QueryPurchaseListener extends ErrorListener {
        void onSuccess(List<PurchaseData> purchaseDataList, String productType);
    }

    public interface PurchaseFlowListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    public interface ConsumeListener extends ErrorListener {
        void onSuccess(PurchaseData purchaseData);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;
    private LoginFlowListener login;
    private PurchaseFlowListener purchase;

    public PurchaseClient(Context context, String publicKey) {
    }

    /** Clears what tests set. */
    public static void reset() {
        answer = 0;
        user = null;
        paid.clear();
        owned.clear();
    }

    public static void launchUpdateOrInstallFlow(Activity activity) {
        activity.startActivity(new Intent("onestore.UPDATE"));
    }

    public void connect(final ServiceConnectionListener listener) {
        main.post(() -> {
            if (answer == UPDATE) {
                listener.onErrorNeedUpdateException();
            } else {
                connected = true;
                listener.onConnected();
            }
        });
    }

    public void terminate() {
        connected = false;
        login = null;
        purchase = null;
    }

    /** Posts the error the answer or a lost connection gives; false when there is none. */
    private boolean failed(final ErrorListener listener) {
        final int code = connected ? answer : REMOTE;
        if (code == 0) return false;
        main.post(() -> {
            if (code == REMOTE) listener.onErrorRemoteException();
            else if (code == SECURITY) listener.onErrorSecurityException();
            else if (code == UPDATE) listener.onErrorNeedUpdateException();
            else listener.onError(new IapResult(code, code == 10 ? "login needed" : "error " + code));
        });
        return true;
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        if (!failed(listener)) main.post(listener::onSuccess);
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        if (failed(listener)) return;
        final List<PurchaseData> found = new ArrayList<>();
        if (IapEnum.ProductType.IN_APP.getType().equals(productType)) found.addAll(owned);
        main.post(() -> listener.onSuccess(found, productType));
    }

    public void consumeAsync(int apiVersion, final PurchaseData purchaseData, final ConsumeListener listener) {
        if (failed(listener)) return;
        final boolean wasOwned = owned.remove(purchaseData);
        main.post(() -> {
            if (wasOwned) listener.onSuccess(purchaseData);
            else listener.onError(new IapResult(8, "not owned: " + purchaseData));
        });
    }

    public void launchLoginFlowAsync(int apiVersion, Activity activity, int requestCode, LoginFlowListener listener) {
        login = listener;
        activity.startActivityForResult(new Intent("onestore.LOGIN"), requestCode);
    }

    /** False when no login flow waits for this result. */
    public boolean handleLoginData(Intent data) {
        final LoginFlowListener listener = login;
        login = null;
        if (listener == null || data == null) return false;
        main.post(() -> {
            if (user == null) {
                listener.onError(new IapResult(10, "login failed: no user"));
            } else {
                if (answer == 10) answer = 0;
                listener.onSuccess();
            }
        });
        return true;
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
            String productName, String productType, String developerPayload, String gameUserId,
            boolean promotionApplicable, PurchaseFlowListener listener) {
        if (failed(listener)) return;
        purchase = listener;
        activity.startActivityForResult(new Intent("onestore.PURCHASE").putExtra("productId", productId)
                .putExtra("productName", productName).putExtra("developerPayload", developerPayload), requestCode);
    }

    /** False when no purchase flow waits for this result. */
    public boolean handlePurchaseData(Intent data) {
        final PurchaseFlowListener listener = purchase;
        purchase = null;
        if (listener == null || data == null) return false;
        if (!paid.remove(data.getStringExtra("productId"))) {
            main.post(() -> listener.onError(new IapResult(1, "user canceled")));
            return true;
        }
        final PurchaseData purchaseData = new PurchaseData(data.getStringExtra("productId"),
                data.getStringExtra("developerPayload"));
        owned.add(purchaseData);
        main.post(() -> listener.onSuccess(purchaseData));
        return true;
    }
}
