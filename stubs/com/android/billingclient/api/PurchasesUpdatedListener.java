// Stand-in for the real Google Play Billing library, written for this project. Only the members the SDK calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    /** purchases is null when the response is not OK. */
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
