// Stand-in for com.onestore.iap.api.IapResult (ONE store IAP SDK, API v5): the error results
// the unpaid stand-in PurchaseClient gives.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED,
    RESULT_ITEM_NOT_OWNED
}
