// Stand-in for com.android.billingclient.api.ProductDetails (Play Billing 5+): one product the
// app asked for, as the stand-in BillingClient lists it.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String m_strProductId;

    ProductDetails(String productId) {
        m_strProductId = productId;
    }

    public String getProductId() {
        return m_strProductId;
    }
}
