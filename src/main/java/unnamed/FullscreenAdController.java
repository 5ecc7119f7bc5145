/*
 * Drives one fullscreen video ad on behalf of the ad view, turning its callbacks into player,
 * scheduler and activity actions plus tracking events. Playback changes run on the activity's UI
 * thread, while the scheduler ticks alongside the video between start and stop. Two flags make the
 * start event and the view event report at most once per controller, even though the video can be
 * started again and the view ended more than once.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import jp.obvanex.sdk.android.AdFullscreenActivity;

public class FullscreenAdController implements AdViewCallback {

    private final AdFullscreenActivity activity;
    private final VideoPlayer videoPlayer;
    private final RewardCallback progressTracker;
    private final Scheduler scheduler;
    private final AdConfig zone;
    /**
     * Set by the first endView so later calls don't send a second view event.
     */
    private boolean reportedProgress = false;
    /**
     * Set by the first successful start so resuming after a close or pause is not tracked as a new
     * start.
     */
    private boolean videoStarted = false;

    public FullscreenAdController(
            AdFullscreenActivity activity,
            VideoPlayer videoPlayer,
            RewardCallback progressTracker,
            Scheduler scheduler,
            AdConfig zone) {

        this.activity = activity;
        this.videoPlayer = videoPlayer;
        this.progressTracker = progressTracker;
        this.scheduler = scheduler;
        this.zone = zone;
    }

    @Override
    public int getVideoDuration() {
        try {
            // Blocks until the player is ready so the duration is meaningful; an interruption is
            // ignored and the duration is read anyway.
            this.videoPlayer.waitForReady();
        } catch (InterruptedException ignore) {

        }
        return videoPlayer.getDuration();
    }

    @Override
    public void startVideo() {
        Logger.logFull("IAdController#startVideo", "", "", null);
        try {
            // When already on the UI thread the runnable runs at once, so its exceptions are
            // caught below too; such a failure is tracked as a video error and closes the
            // activity.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoPlayer.start();
                    scheduler.start();
                    if (!videoStarted) {
                        videoStarted = true;
                        AdTracker.trackStart(zone.zoneId);
                    }
                }
            });
        } catch (Exception e) {
            Logger.logThrowable("VideoView#onPrepared interrupted", "", e);
            AdTracker.trackError(AdErrorType.VIDEO, zone.zoneId);
            activity.finish();
        }
    }

    @Override
    public void endView(Boolean skipped) {

        // Milliseconds are truncated to whole seconds, e.g. 12,345 ms becomes 12 and 30,000 ms
        // becomes 30; skipped must not be null because it is unboxed below.
        int currentSec = this.videoPlayer.getCurrentPosition()/1000;
        int durationSec = this.videoPlayer.getDuration()/1000;
        // The reward callback gets the real position on every call, before the full-duration
        // substitution below.
        progressTracker.onReward(currentSec, skipped, durationSec, this.videoPlayer.getPlayCount());
        // When not skipped, the progress is reported as the full duration.
        if(!skipped){
            currentSec = durationSec;
        }
        // With the numbers above, a completed view reports 30 of 30 and a skipped one 12 of 30,
        // but only once.
        if(!reportedProgress) {
            reportedProgress = true;
            AdTracker.trackView(currentSec, skipped, durationSec, zone.zoneId);
        }
        // The scheduler is stopped on every call, even when the view was already reported.
        this.scheduler.stop();
    }

    @Override
    public void openClickUrl(String clickUrl) {
        Logger.logFull("IAdController#openClickUrl", "clickUrl=" + clickUrl, "", null);
        // The base context is not an activity, so launching from it needs the new-task flag.
        ActivityLauncher.open(this.activity.getBaseContext(), Uri.parse(clickUrl),
                Intent.FLAG_ACTIVITY_NEW_TASK);
        AdTracker.trackClick(zone.zoneId);
    }

    @Override
    public void onError(AdErrorType error) {
        AdTracker.trackError(error, zone.zoneId);
    }

    @Override
    public void onAdClosed() {
        Logger.logFull("IAdController#startVideo", "", "", null);
        // Resumes playback; the start event is not sent again because videoStarted is already set.
        this.startVideo();
    }

    @Override
    public void closeAd(String clickUrl) {
        Logger.logFull("IAdController#closeAd", "", "", null);
        // Ticks are stopped before the activity handles the close so no task runs against a
        // closing screen.
        this.scheduler.stop();
        this.activity.closeAd(clickUrl);
    }

    @Override
    public void muteVideo() {
        this.videoPlayer.mute();
    }

    @Override
    public void unmuteVideo() {
        this.videoPlayer.unmute();
    }

    @Override
    public void pauseVideo() {
        Logger.logFull("IAdController#pauseVideo", "", "", null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoPlayer.pause();
            }
        });
    }
}
