/*
 * Stand-in for Google's rewarded video ad, an ad service that can't be had here. An ad loads when
 * the device has a network connection and fails to load when it has none; showing a loaded ad
 * plays nothing, rewards the listener and closes.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (!loaded && listener != null) {
            listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewarded(new RewardItem() {
        });
        listener.onRewardedVideoAdClosed();
    }

    /** A stand-in ad plays no video, so there is nothing to pause or resume. */
    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }
}
