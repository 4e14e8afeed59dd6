// Stand-in for com.android.billingclient.api.QueryProductDetailsParams (+ Product),
// Play Billing 5+.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    private final List<Product> m_lstProducts;

    private QueryProductDetailsParams(List<Product> products) {
        m_lstProducts = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<Product> getProductList() {
        return m_lstProducts;
    }

    public static final class Builder {
        private List<Product> m_lstProducts;

        public Builder setProductList(List<Product> products) {
            m_lstProducts = products;
            return this;
        }

        /**
         * Takes any list, even null, empty or of mixed product types; the library's build() throws
         * IllegalArgumentException on these.
         */
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(m_lstProducts);
        }
    }

    public static final class Product {
        private final String m_strProductId;
        private final String m_strProductType;

        private Product(String productId, String productType) {
            m_strProductId = productId;
            m_strProductType = productType;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        String getProductId() {
            return m_strProductId;
        }

        public static final class Builder {
            private String m_strProductId;
            private String m_strProductType;

            public Builder setProductId(String productId) {
                m_strProductId = productId;
                return this;
            }

            public Builder setProductType(String productType) {
                m_strProductType = productType;
                return this;
            }

            /**
             * A null id or type passes here, unlike the library, which throws.
             */
            public Product build() {
                return new Product(m_strProductId, m_strProductType);
            }
        }
    }
}
