// Stand-in for the Google Play Billing library (see BillingClient): the answer to a purchase
// flow; here always BILLING_UNAVAILABLE with no purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
