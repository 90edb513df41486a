/*
 * Stand-in for Google's mobile ads, an ad service that can't be had here: it hands out the
 * rewarded video ad of reward/RewardedVideoAd.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd(context);
    }
}
