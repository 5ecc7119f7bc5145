// Stand-in for the Google Mobile Ads SDK (not served here): the reward of a watched video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
