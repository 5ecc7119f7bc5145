// Stand-in for the nend ad SDK (not served here): a banner is a plain, empty View; loadAd reports
// a received ad on the main thread.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class NendAdView extends View {
    private NendAdListener listener;

    public NendAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd(NendAdView.this);
                }
            }
        });
    }
}
