// Stand-in for com.android.billingclient.api.BillingFlowParams (+ ProductDetailsParams),
// Play Billing 5+.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    private final List<ProductDetailsParams> m_lstProductDetailsParams;
    private final String m_strObfuscatedAccountId;

    private BillingFlowParams(List<ProductDetailsParams> list, String accountId) {
        m_lstProductDetailsParams = list;
        m_strObfuscatedAccountId = accountId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> m_list;
        private String m_strAccountId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
            m_list = list;
            return this;
        }

        public Builder setObfuscatedAccountId(String accountId) {
            m_strAccountId = accountId;
            return this;
        }

        /**
         * Keeps whatever list was set, even null or empty; the library's build() throws
         * IllegalArgumentException when no product details are given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(m_list, m_strAccountId);
        }
    }

    public static final class ProductDetailsParams {
        private final ProductDetails m_productDetails;

        private ProductDetailsParams(ProductDetails productDetails) {
            m_productDetails = productDetails;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails m_productDetails;

            public Builder setProductDetails(ProductDetails productDetails) {
                m_productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(m_productDetails);
            }
        }
    }
}
