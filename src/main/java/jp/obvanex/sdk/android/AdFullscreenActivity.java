package jp.obvanex.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.UUID;

import unnamed.ActivityLauncher;
import unnamed.AdConfig;
import unnamed.AdErrorType;
import unnamed.AdHolder;
import unnamed.AdLifecycleListener;
import unnamed.AdSdk;
import unnamed.AdTracker;
import unnamed.AdViewCallback;
import unnamed.AdViewController;
import unnamed.Creative;
import unnamed.FullscreenAdController;
import unnamed.HtmlAdWebView;
import unnamed.HtmlBasedAdApi;
import unnamed.HtmlZipLoader;
import unnamed.Orientation;
import unnamed.RewardCallback;
import unnamed.TaskScheduler;
import unnamed.Tracker;
import unnamed.VideoPlayerView;
import unnamed.ViewLogManager;

/**
 * The SDK's fullscreen ad for AdSdk's zone and creative: a video played through VideoPlayerView and
 * FullscreenAdController, or an HTML creative's page in HtmlAdWebView. Back skips a video (no
 * reward) or closes the page. As the video's Tracker it hears the end of the video.
 */
public class AdFullscreenActivity extends Activity implements AdViewController, RewardCallback, Tracker {
    /**
     * A new random id for each showing. It tags this showing's view logs from the video and from
     * the HTML page alike.
     */
    private final String vt = UUID.randomUUID().toString();
    private AdConfig zone;
    private Creative creative;
    private AdViewCallback callback;
    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AdSdk.loadAd sets these statics before starting this activity, and both must be non-null
        // here.
        zone = AdSdk.zone;
        creative = AdSdk.creative;
        AdSdk.tracker.onAdOpened(zone.zoneId);
        if (creative.isVideo()) {
            VideoPlayerView video = new VideoPlayerView(this, 0);
            video.setup(zone, creative, this, this);
            callback = new FullscreenAdController(this, video, this, new TaskScheduler(1000), zone);
            // A tap on the video opens the creative's click URL through the controller.
            video.setOnClickListener(v -> callback.openClickUrl(creative.clickUrl));
            setContentView(video);
            callback.startVideo();
        } else {
            AdHolder holder = AdSdk.holder;
            HtmlBasedAdApi api = new HtmlBasedAdApi(this, () -> vt,
                    ViewLogManager.getInstance(holder.settings.viewLogUrl, holder.settings.viewLogPeriod), holder, creative, zone,
                    creative.getAdSettings());
            setContentView(new HtmlAdWebView(this, api,
                    new HtmlZipLoader(this, creative.fileFor(creative.mediaKey).getPath(), creative.getCampaignId())));
            callback = new AdLifecycleListener(this, zone);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on a video counts as a skip with no reward. On an HTML page it closes through the
        // lifecycle listener.
        if (creative.isVideo()) {
            end(true);
        } else {
            callback.onAdClosed();
        }
    }

    /**
     * endView runs before closeAd so the view is recorded before the activity finishes.
     */
    private void end(boolean skipped) {
        callback.endView(skipped);
        callback.closeAd(creative.clickUrl);
    }

    /** Closes the ad; no end card is shown. */
    public void closeAd(String clickUrl) {
        finish();
    }

    @Override
    public void finish() {
        // Back, close and closeAd can all reach finish. The flag makes the tracker hear onAdClosed
        // only once.
        if (!closed) {
            closed = true;
            AdSdk.tracker.onAdClosed(zone.zoneId);
        }
        super.finish();
    }

    /** RewardCallback: the video's view ended. */
    @Override
    public void onReward(int viewSeconds, boolean skipped, int durationSeconds, int playCount) {
        // This overload, with an int playCount, is RewardCallback's. The one with a String id
        // belongs to Tracker.
        AdSdk.logView(vt, viewSeconds, skipped);
    }

    /** Tracker: VideoPlayerView reports the video played to its end. */
    @Override
    public void onReward(int position, boolean skipped, int duration, String id) {
        // Ends through the controller, passing on the video's own skipped flag.
        end(skipped);
    }

    /** VideoPlayerView reports its errors to AdTracker as well, and finishes. */
    @Override
    public void onError(AdErrorType error, String id) {
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onAdOpened(String id) {
    }

    @Override
    public void onVisibilityChanged(String id, boolean isVisible) {
    }

    @Override
    public void onAdClosed(String id) {
    }

    @Override
    public void onVideoStarted(String id) {
    }

    @Override
    public void onAdClicked(String id) {
    }

    /** Opens the page's click URL outside the app. */
    @Override
    public void openUrl(String url) {
        ActivityLauncher.open(this, Uri.parse(url), Intent.FLAG_ACTIVITY_NEW_TASK);
        // The click is counted only after the view intent starts. If startActivity throws, no
        // click is tracked.
        AdTracker.trackClick(zone.zoneId);
    }

    @Override
    public void setOrientation(Orientation orientation) {
        // Anything other than PORTRAIT or USER, null included, locks the screen to landscape.
        setRequestedOrientation(orientation == Orientation.PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : orientation == Orientation.USER ? ActivityInfo.SCREEN_ORIENTATION_USER
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** The page draws its own end card; the ad stays until the page closes it. */
    @Override
    public void showEndCard() {
    }

    @Override
    public void close() {
        finish();
    }
}
