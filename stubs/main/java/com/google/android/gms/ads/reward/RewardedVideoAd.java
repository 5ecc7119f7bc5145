// Stand-in for the Google Mobile Ads SDK (not served here): a rewarded video that always loads and,
// when shown, reports a completed view (opened, started, rewarded, closed). No video plays.
// Callbacks are posted to a main-Looper Handler. setVideoLength(ms) lets a test have the video play that long
// (main-Looper time) between started and rewarded; 0 (the default) reports the whole view at once.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static long videoLength;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // The reward type and amount are fixed here. The SDK gives those set for the ad
                // unit.
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        }, videoLength);
    }

    /** How long (main-Looper time) each shown video plays before it is rewarded and closed. */
    public static void setVideoLength(long millis) {
        videoLength = millis;
    }
}
