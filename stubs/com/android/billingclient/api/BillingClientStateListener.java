// Stand-in for the Google Play Billing library (see BillingClient): the connection's answer.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
