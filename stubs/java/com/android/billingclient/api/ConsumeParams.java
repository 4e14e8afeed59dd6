// Stand-in for com.android.billingclient.api.ConsumeParams (Play Billing 5+).
package com.android.billingclient.api;

public final class ConsumeParams {
    private final String m_strPurchaseToken;

    private ConsumeParams(String purchaseToken) {
        m_strPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return m_strPurchaseToken;
    }

    public static final class Builder {
        private String m_strPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            m_strPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * A null token passes here; the library's build() throws IllegalArgumentException when no
         * token was set.
         */
        public ConsumeParams build() {
            return new ConsumeParams(m_strPurchaseToken);
        }
    }
}
