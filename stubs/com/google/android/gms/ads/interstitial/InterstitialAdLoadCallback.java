// Stand-in for the Google Mobile Ads SDK (not served here): no network, no ad is shown. Loads
// answer on the main looper; show() posts its callbacks, then "dismissed", so the code after an
// ad runs.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
