// Stand-in for com.android.billingclient.api.Purchase (Play Billing 5+): a purchase read from
// Play's purchase JSON and its signature. The stand-in BillingClient never makes one; only test
// code does (see BillingClient.ownedPurchasesForTests).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String m_strOriginalJson;
    private final String m_strSignature;
    private final JSONObject m_json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        m_strOriginalJson = jsonPurchaseInfo;
        m_strSignature = signature;
        m_json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return m_strOriginalJson;
    }

    public String getSignature() {
        return m_strSignature;
    }

    public String getPurchaseToken() {
        return m_json.optString("token", m_json.optString("purchaseToken"));
    }

    /** In Play's JSON purchaseState 4 means pending; the other states are purchases. */
    public int getPurchaseState() {
        return m_json.optInt("purchaseState", 1) == 4 ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return m_json.optBoolean("acknowledged", true);
    }
}
