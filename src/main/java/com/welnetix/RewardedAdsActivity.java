/*
 * Loads a rewarded video ad when the screen is created and requests a new one each time a shown ad
 * closes. The subclass shows the ad through mRewardedVideoAd and gives the reward in onRewarded.
 * Resume, pause and destroy of the activity are passed on to the ad.
 */
package com.welnetix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Base of a screen that offers a rewarded video ad. An ad is loaded on creation and again after
 * each one closes; the subclass gives the reward in onRewarded.
 */
public abstract class RewardedAdsActivity extends AppCompatActivity implements RewardedVideoAdListener {
    private static final String AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID";

    protected RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before the first load so that a failed first load already reaches
        // onRewardedVideoAdFailedToLoad.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(AD_UNIT_ID, new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // A new ad is requested here so that the next show has a loaded ad.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failure is only logged. This class asks for no new ad until one closes, and an ad
        // closes only after it has loaded.
        Log.w("Ads", "rewarded video failed to load: " + errorCode);
    }

    @Override
    protected void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }
}
