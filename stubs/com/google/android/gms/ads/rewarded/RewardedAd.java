// Stand-in for the Google Mobile Ads SDK (not served here): no network, no ad is shown. Loads
// answer on the main looper; show() posts its callbacks, then "dismissed", so the code after an
// ad runs.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/** Showing the ad grants one reward, then reports it dismissed. */
public class RewardedAd {

    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, final RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onAdShowedFullScreenContent();
                // Grants a fixed reward of 1 "reward" at once, between shown and dismissed,
                // whereas the SDK grants the ad unit's reward only after the user watches the ad.
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "reward";
                    }
                });
                if (callback != null) callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
