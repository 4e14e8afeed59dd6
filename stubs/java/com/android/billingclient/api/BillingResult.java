// Stand-in for com.android.billingclient.api.BillingResult (Play Billing 5+).
package com.android.billingclient.api;

public final class BillingResult {
    /**
     * Only the response code; the library's BillingResult also carries a debug message.
     */
    private final int m_nResponseCode;

    BillingResult(int responseCode) {
        m_nResponseCode = responseCode;
    }

    public int getResponseCode() {
        return m_nResponseCode;
    }
}
