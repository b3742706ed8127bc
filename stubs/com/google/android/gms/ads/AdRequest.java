// Stand-in for the Google Mobile Ads SDK (not served here): no network, no ad is shown. Loads
// answer on the main looper; show() posts its callbacks, then "dismissed", so the code after an
// ad runs.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private final Bundle networkExtras;

    private AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {
        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        /**
         * Nothing reads these extras here; the SDK sends them with the request.
         */
        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }
}
