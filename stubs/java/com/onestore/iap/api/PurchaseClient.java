// Stand-in for com.onestore.iap.api.PurchaseClient (ONE store IAP SDK, API v5). There is no ONE
// store service app here, so it answers unpaid: billing is supported, nothing is owned, and a
// purchase flow ends with a user-cancel result. It never reports a paid purchase.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PurchaseClient {

    public interface ServiceConnectionListener {
        void onConnected();

        void onDisconnected();

        void onErrorNeedUpdateException();
    }

    /** The error callbacks every request listener has. */
    public interface ErrorListener {
        void onError(IapResult result);

        void onErrorRemoteException();

        void onErrorSecurityException();

        void onErrorNeedUpdateException();
    }

    public interface BillingSupportedListener extends ErrorListener {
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

    private final Handler m_handler = new Handler(Looper.getMainLooper());

    public PurchaseClient(Context context, String base64PublicKey) {
    }

    /** No store app to install or update. */
    public static void launchUpdateOrInstallFlow(Activity activity) {
    }

    public void connect(final ServiceConnectionListener listener) {
        m_handler.post(listener::onConnected);
    }

    public void terminate() {
        m_handler.removeCallbacksAndMessages(null);
    }

    public void isBillingSupportedAsync(int apiVersion, final BillingSupportedListener listener) {
        m_handler.post(listener::onSuccess);
    }

    public void queryPurchasesAsync(int apiVersion, final String productType, final QueryPurchaseListener listener) {
        m_handler.post(() -> listener.onSuccess(new ArrayList<PurchaseData>(), productType));
    }

    public void consumeAsync(int apiVersion, PurchaseData purchaseData, final ConsumeListener listener) {
        m_handler.post(() -> listener.onError(IapResult.RESULT_ITEM_NOT_OWNED));
    }

    public void launchPurchaseFlowAsync(int apiVersion, Activity activity, int requestCode, String productId,
                                        String productName, String productType, String developerPayload,
                                        String gameUserId, boolean promotionApplicable,
                                        final PurchaseFlowListener listener) {
        m_handler.post(() -> listener.onError(IapResult.RESULT_USER_CANCELED));
    }
}
