package unnamed;

import android.content.Intent;
import android.net.Uri;

import jp.obvanex.sdk.android.AdFullscreenActivity;

/**
 * Links the fullscreen activity, video player, progress scheduler and tracking for a single ad
 * zone.
 */
public class FullscreenAdController implements AdViewCallback {

    private final AdFullscreenActivity activity;
    private final VideoPlayer videoPlayer;
    private final RewardCallback progressTracker;
    private final Scheduler scheduler;
    private final AdConfig adData;
    private boolean reportedProgress = false;
    private boolean videoStarted = false;

    public FullscreenAdController(
            AdFullscreenActivity activity,
            VideoPlayer videoPlayer,
            RewardCallback progressTracker,
            Scheduler scheduler,
            AdConfig adData) {

        this.activity = activity;
        this.videoPlayer = videoPlayer;
        this.progressTracker = progressTracker;
        this.scheduler = scheduler;
        this.adData = adData;
    }

    /**
     * Blocks until the player is ready. An interrupt is swallowed and the duration is read anyway,
     * which may be before the player is ready.
     */
    @Override
    public int getAdCount() {
        try {
            this.videoPlayer.waitForReady();
        } catch (InterruptedException ignore) {

        }
        return videoPlayer.getDuration();
    }

    @Override
    public void onAdLoaded() {
        Logger.logFull("IAdController#startVideo", "", "", null);
        try {
            // Player and scheduler must start on the UI thread. The videoStarted flag makes the
            // start event fire once even though playback restarts through onAdClosed.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.start();
                    scheduler.start();
                    if (!videoStarted) {
                        videoStarted = true;
                        AdTracker.trackStart(adData.zoneId);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logThrowable("VideoView#onPrepared interrupted", "", e);
            AdTracker.trackError(AdErrorType.VIDEO, adData.zoneId);
            activity.finish();
        }
    }

    @Override
    public void onVisibilityChanged(Boolean visible) {

        // Positions are in milliseconds, converted to whole seconds; for example 15500 ms becomes
        // 15.
        int currentSec = this.videoPlayer.getCurrentPosition()/1000;
        int durationSec = this.videoPlayer.getDuration()/1000;
        progressTracker.onReward(currentSec, visible, durationSec, this.videoPlayer.getVolume());
        // When not visible, the progress is reported as the full duration.
        if(!visible){
            currentSec = durationSec;
        }
        // Progress is tracked only on the first call; later calls still reach the reward callback
        // and stop the scheduler.
        if(!reportedProgress) {
            reportedProgress = true;
            AdTracker.trackView(currentSec, visible, durationSec, adData.zoneId);
        }
        this.scheduler.stop();
    }

    @Override
    public void onUrlLoaded(String clickUrl) {
        Logger.logFull("IAdController#openClickUrl", "clickUrl=" + clickUrl, "", null);
        ActivityLauncher.open(this.activity.getBaseContext(), Uri.parse(clickUrl),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        AdTracker.trackClick(adData.zoneId);
    }

    @Override
    public void onError(AdErrorType error) {
        AdTracker.trackError(error, adData.zoneId);
    }

    /**
     * Restarts playback through the same path as the initial load.
     */
    @Override
    public void onAdClosed() {
        Logger.logFull("IAdController#startVideo", "", "", null);
        this.onAdLoaded();
    }

    @Override
    public void onAdClicked(String clickUrl) {
        Logger.logFull("IAdController#closeAd", "", "", null);
        this.scheduler.stop();
        this.activity.a(clickUrl);
    }

    @Override
    public void onPause() {
        this.videoPlayer.mute();
    }

    @Override
    public void onResume() {
        this.videoPlayer.unmute();
    }

    @Override
    public void onComplete() {
        Logger.logFull("IAdController#pauseVideo", "", "", null);
        // Pausing must happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPlayer.pause();
            }
        });
    }
}
