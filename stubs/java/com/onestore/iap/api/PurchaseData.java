// Stand-in for com.onestore.iap.api.PurchaseData (ONE store IAP SDK, API v5): a purchase read
// from the store's purchase JSON and its signature. The unpaid stand-in PurchaseClient never
// makes one.
package com.onestore.iap.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private final String m_strPurchaseData;
    private final String m_strSignature;
    private final JSONObject m_json;

    public PurchaseData(String purchaseData, String signature) throws JSONException {
        m_strPurchaseData = purchaseData;
        m_strSignature = signature;
        m_json = new JSONObject(purchaseData);
    }

    public String getPurchaseData() {
        return m_strPurchaseData;
    }

    public String getSignature() {
        return m_strSignature;
    }

    public String getOrderId() {
        return m_json.optString("orderId");
    }

    public String getProductId() {
        return m_json.optString("productId");
    }

    public String getPurchaseId() {
        return m_json.optString("purchaseId");
    }

    @Override
    public String toString() {
        return m_strPurchaseData;
    }
}
