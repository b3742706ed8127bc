// Stand-in for the Google Play Billing library (see BillingClient): nothing is ever bought here,
// so a purchase has no members.
package com.android.billingclient.api;

public final class Purchase {
    private Purchase() {
    }
}
