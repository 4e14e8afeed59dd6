// Stand-in for com.onestore.iap.api.IapEnum (ONE store IAP SDK, API v5).
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp"),
        AUTO("auto");

        private final String m_strType;

        ProductType(String type) {
            m_strType = type;
        }

        public String getType() {
            return m_strType;
        }
    }
}
