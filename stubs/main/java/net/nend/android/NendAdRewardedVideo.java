// Stand-in for the nend ad SDK (not served here): a rewarded video that always loads and, when shown,
// reports a completed view (shown, started, completed, rewarded, closed). No video plays.
// Callbacks are posted to a main-Looper Handler.
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NendAdRewardedVideo extends NendAdVideo {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NendAdRewardedListener listener;
    private boolean loaded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
    }

    public void setAdListener(NendAdRewardedListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onLoaded(NendAdRewardedVideo.this);
                }
            }
        });
    }

    public void showAd(Activity activity) {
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
                NendAdRewardedVideo video = NendAdRewardedVideo.this;
                listener.onShown(video);
                listener.onStarted(video);
                listener.onCompleted(video);
                listener.onRewarded(video, new NendAdRewardItem());
                listener.onClosed(video);
            }
        });
    }
}
