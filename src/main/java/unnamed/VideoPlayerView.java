/*
 * Plays a creative's local media file in a full-screen VideoView and reports the outcome through a
 * Tracker. The caller constructs it with a start position in milliseconds, then calls setup. setup
 * registers this view as the prepared, completion and error listener and sets the video path.
 * onPrepared stores the MediaPlayer, which the volume and video-size calls need. start, pause and
 * resumePlayback keep the play flag, play count and resume position in step. A completion after a
 * start reports a reward, while any playback error reports a failure and closes the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.concurrent.CountDownLatch;

public class VideoPlayerView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, VideoPlayer {
    private MediaPlayer mediaPlayer;
    /**
     * Released in setup, so waitForReady blocks until setup has run.
     */
    private final CountDownLatch preparedLatch = new CountDownLatch(1);
    private final CountDownLatch stopLatch = new CountDownLatch(1);
    /**
     * Position in milliseconds to seek to on resumePlayback; it starts at the constructor value
     * and is updated by pause.
     */
    private int resumePosition;
    private Tracker tracker;
    private AdConfig zone;
    private Activity activity;
    private Creative creative;
    /**
     * True from a start until the next completion; the reward is reported only while it is set.
     */
    private boolean completionPending = false;
    public boolean playing = false;
    /**
     * Counts every start call, resumes included.
     */
    private int playCount;

    public VideoPlayerView(Context context, int position) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setKeepScreenOn(true);
        resumePosition = position;
    }

    private void setVolumePercent(int percent) {
        try {
            // Worked values: 100 gives 1.0, 50 gives about 0.151, and 0 gives 0.0. The inverse > 0
            // guard avoids taking log(0).
            int inverse = 100 - percent;
            // Logarithmic volume curve: 0 maps to silence, 100 to full volume
            float log = (float) (1.0d - ((inverse > 0 ? Math.log(inverse) : 0.0d) / Math.log(100.0d)));
            mediaPlayer.setVolume(log, log);
        } catch (Exception e) {
            tracker.onError(AdErrorType.VIDEO, zone.zoneId);
            activity.finish();
        }
    }

    @Override
    public int getPlayCount() {
        return playCount;
    }

    @Override
    public void waitForReady() throws InterruptedException {
        preparedLatch.await();
    }

    @Override
    public void setFixedVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        forceLayout();
    }

    /**
     * Must run before playback and before mute or unmute, whose error paths use zone, tracker and
     * activity; the listeners are set before the path so that preparation is reported here.
     */
    public void setup(AdConfig zone, Creative creative, Tracker tracker, Activity activity) {
        preparedLatch.countDown();
        this.zone = zone;
        this.tracker = tracker;
        this.activity = activity;
        this.creative = creative;
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setVideoPath(creative.fileFor(creative.mediaKey).getPath());
    }

    @Override
    public boolean isPrepared() {
        // True from onPrepared until reset; getVideoWidth, getVideoHeight and the volume calls
        // need it.
        return this.mediaPlayer != null;
    }

    @Override
    public int getVideoWidth() {
        return this.mediaPlayer.getVideoWidth();
    }

    @Override
    public void mute() {
        try {
            setVolumePercent(0);
        } catch (Exception e) {
            this.tracker.onError(AdErrorType.VIDEO, this.zone.zoneId);
            this.activity.finish();
        }
    }

    @Override
    public int getVideoHeight() {
        return this.mediaPlayer.getVideoHeight();
    }

    @Override
    public void unmute() {
        try {
            setVolumePercent(100);
        } catch (Exception e) {
            this.tracker.onError(AdErrorType.VIDEO, this.zone.zoneId);
            this.activity.finish();
        }
    }

    @Override
    public void resumePlayback() {
        // Goes through start, so a resume also increments playCount and re-arms the completion
        // reward.
        seekTo(resumePosition);
        start();
    }

    @Override
    public void reset() {
        // Only drops the MediaPlayer reference, making isPrepared false; playback itself is
        // untouched.
        mediaPlayer = null;
    }

    @Override
    public boolean isPlaying() {
        // Reports this class's own flag, set by start and cleared by completion, not the state
        // VideoView reports.
        return playing;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playing = false;
        if (completionPending) {
            // Times are whole seconds by integer division: 30500 ms gives 30.
            tracker.onReward(mediaPlayer.getCurrentPosition() / 1000, false, mediaPlayer.getDuration() / 1000, zone.zoneId);
        }
        completionPending = false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.logThrowable("VideoView#onError", "what=" + what + ", extra=" + extra, null);
        // Stops only if the flag says playing, then drops the player, reports the failure to both
        // trackers and closes the activity.
        if (isPlaying()) {
            stopPlayback();
        }
        reset();
        tracker.onError(AdErrorType.VIDEO, zone.zoneId);
        AdTracker.trackError(AdErrorType.VIDEO, String.valueOf(creative.creativeId));
        activity.finish();
        // Returning true marks the error as handled, so Android does not also call onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void pause() {
        super.pause();
        // Saved after the pause so that resumePlayback() can resume from here.
        this.resumePosition = getCurrentPosition();
    }

    @Override
    public void start() {
        super.start();
        playCount++;
        // Arms the reward for the next completion.
        completionPending = true;
        playing = true;
    }
}
