// Stand-in for the Google Play Billing library, not served here: there is no Play Store, so every
// purchase answers unpaid. In the form of the library's first version (response codes as ints,
// a flow named by sku and type): startConnection answers OK on the main looper;
// launchBillingFlow answers the PurchasesUpdatedListener there with BILLING_UNAVAILABLE and no
// purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BillingClient {

    public @interface BillingResponse {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored and build() accepts a null listener, whereas the library's build()
     * throws without one.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * onBillingServiceDisconnected is never called here.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
