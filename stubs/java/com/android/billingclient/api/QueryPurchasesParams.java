// Stand-in for com.android.billingclient.api.QueryPurchasesParams (Play Billing 5+).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    private final String m_strProductType;

    private QueryPurchasesParams(String productType) {
        m_strProductType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String m_strProductType;

        public Builder setProductType(String productType) {
            m_strProductType = productType;
            return this;
        }

        /**
         * A null product type passes here; the library's build() throws instead.
         */
        public QueryPurchasesParams build() {
            return new QueryPurchasesParams(m_strProductType);
        }
    }
}
