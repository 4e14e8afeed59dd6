// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 5+).
// There is no Play Store here, so it answers unpaid: products are listed, a launched purchase
// flow ends with USER_CANCELED and no purchase, and nothing is owned.
// FOR TESTS ONLY: ownedPurchasesForTests. Test code alone may add Purchases to it; they are then
// owned (queryPurchasesAsync reports them) until consumeAsync consumes them. Nothing in the app
// or the start harness may touch it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** For tests only: purchases the test account owns and has not consumed yet. */
    public static final List<Purchase> ownedPurchasesForTests = Collections.synchronizedList(new ArrayList<Purchase>());

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener m_listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            m_listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(m_listener);
        }
    }

    private final PurchasesUpdatedListener m_purchasesListener;
    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private boolean m_bReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        m_purchasesListener = listener;
    }

    public void startConnection(final BillingClientStateListener listener) {
        m_bReady = true;
        m_handler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public boolean isReady() {
        return m_bReady;
    }

    public void endConnection() {
        m_bReady = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            list.add(new ProductDetails(product.getProductId()));
        }
        m_handler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list;
        synchronized (ownedPurchasesForTests) {
            list = new ArrayList<>(ownedPurchasesForTests);
        }
        m_handler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list));
    }

    /** The user backs out of the (absent) Play purchase sheet: USER_CANCELED, no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        m_handler.post(() -> m_purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        boolean consumed = false;
        synchronized (ownedPurchasesForTests) {
            for (Purchase purchase : ownedPurchasesForTests) {
                if (purchase.getPurchaseToken().equals(token)) {
                    ownedPurchasesForTests.remove(purchase);
                    consumed = true;
                    break;
                }
            }
        }
        final int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        m_handler.post(() -> listener.onConsumeResponse(new BillingResult(code), token));
    }
}
