/*
 * Stand-in for the reward of Google's rewarded video ads, which can't be had here; the app gives
 * a fixed reward, so it carries nothing.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
