package jp.obvanex.example;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.obvanex.sdk.android.mediation.admob.adapter.Rewarded;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stub.ads.AdServer;
import unnamed.AdTestSupport;

/**
 * Plays the mediation host's part for the SDK's adapter: creates Rewarded, initializes it with an
 * Activity and the server parameters mediaId and zoneId, waits for onInitializationSucceeded, then
 * loadAd and showVideo, and prints the callbacks. The ad server is the stand-in stub.ads.AdServer; AdTestSupport plays the device's part
 * (main looper, the started ad activity, its video). Run: mvn -q test -Dtest=RewardedExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedExample {
    @Test
    public void showRewardedVideo() throws Exception {
        // SDK state is process-wide and Robolectric keeps statics between tests, so this must come
        // first.
        AdTestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle serverParameters = serverParameters(AdServer.VIDEO_ZONE);
        Host host = new Host();
        Rewarded adapter = new Rewarded();
        // Initialization finishes asynchronously; loadAd may only follow
        // onInitializationSucceeded, hence the await.
        adapter.initialize(activity, () -> false, null, host, serverParameters, new Bundle());
        AdTestSupport.await(() -> host.events.contains("onInitializationSucceeded"));
        adapter.loadAd(() -> false, serverParameters, new Bundle());
        adapter.showVideo();
        // Robolectric never starts the requested activity by itself; launchAd does it, then the
        // video plays for 3000 ms to its end.
        AdTestSupport.playVideo(AdTestSupport.launchAd(), 3000);
        // onAdClosed comes after playback ends, so the test waits for it instead of returning.
        AdTestSupport.await(() -> host.events.contains("onAdClosed"));
    }

    /**
     * Public so that HtmlAdTest builds the same parameters for its HTML zone.
     */
    public static Bundle serverParameters(String zoneId) {
        Bundle bundle = new Bundle();
        bundle.putString("mediaId", AdServer.MEDIA_ID);
        bundle.putString("zoneId", zoneId);
        return bundle;
    }

    /** The host's listener: prints each callback and keeps it. */
    public static class Host implements MediationRewardedVideoAdListener {
        /**
         * Callbacks add to this list while the test's await loop reads it; a copy-on-write list
         * lets both proceed without locking.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        private void on(String event) {
            System.out.println("Rewarded: " + event);
            events.add(event);
        }

        @Override public void onInitializationSucceeded(MediationRewardedVideoAdAdapter a) { on("onInitializationSucceeded"); }
        @Override public void onAdLoaded(MediationRewardedVideoAdAdapter a) { on("onAdLoaded"); }
        @Override public void onAdOpened(MediationRewardedVideoAdAdapter a) { on("onAdOpened"); }
        @Override public void onVideoStarted(MediationRewardedVideoAdAdapter a) { on("onVideoStarted"); }
        @Override public void onAdClosed(MediationRewardedVideoAdAdapter a) { on("onAdClosed"); }
        @Override public void onAdClicked(MediationRewardedVideoAdAdapter a) { on("onAdClicked"); }
        @Override public void onAdLeftApplication(MediationRewardedVideoAdAdapter a) { on("onAdLeftApplication"); }
        @Override public void onAdFailedToLoad(MediationRewardedVideoAdAdapter a, int code) { on("onAdFailedToLoad " + code); }
        @Override public void onRewarded(MediationRewardedVideoAdAdapter a, RewardItem item) { on("onRewarded " + item.getAmount()); }
    }
}
