// Stand-in for the Google Mobile Ads SDK (not served here): no network, no ad is shown. Loads
// answer on the main looper; show() posts its callbacks, then "dismissed", so the code after an
// ad runs.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
