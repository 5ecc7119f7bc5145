package unnamed;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import java.util.concurrent.CountDownLatch;

public class VideoPlayerView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, VideoPlayer {
    private MediaPlayer mediaPlayer;
    /**
     * Counted down in setup(), so waitForReady() returns once setup() has run. It does not wait
     * for onPrepared.
     */
    private final CountDownLatch preparedLatch = new CountDownLatch(1);
    private final CountDownLatch stopLatch = new CountDownLatch(1);
    private int resumePosition;
    private Tracker tracker;
    private AdConfig adRequest;
    private Activity activity;
    private Creative creative;
    private boolean completionPending = false;
    public boolean playing = false;
    private int playCount;

    public VideoPlayerView(Context context, int position) {
        super(context);
        // -1 is MATCH_PARENT in both directions.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        setKeepScreenOn(true);
        resumePosition = position;
    }

    private void setVolumePercent(int i) {
        try {
            // Worked values: 100 gives 1.0, 50 gives about 0.151, and 0 gives 0.0. The i2 > 0
            // guard avoids taking log(0).
            int i2 = 100 - i;
            // Logarithmic volume curve: 0 maps to full volume, 100 to silence
            float log = (float) (1.0d - ((i2 > 0 ? Math.log((double) i2) : 0.0d) / Math.log(100.0d)));
            mediaPlayer.setVolume(log, log);
        } catch (Exception e) {
            tracker.onError(AdErrorType.VIDEO, adRequest.zoneId);
            activity.finish();
        }
    }

    @Override
    public int getVolume() {
        return playCount;
    }

    @Override
    public void waitForReady() throws InterruptedException {
        preparedLatch.await();
    }

    @Override
    public void seekTo2(int i, int i2) {
        getHolder().setFixedSize(i, i2);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        // 17 is Gravity.CENTER.
        layoutParams.gravity = 17;
        setLayoutParams(layoutParams);
        forceLayout();
    }

    public void setup(AdConfig adRequest, Creative creative, Tracker tracker, Activity activity) {
        // Waiters are released before the fields below are assigned and before the video path is
        // set.
        preparedLatch.countDown();
        this.adRequest = adRequest;
        this.tracker = tracker;
        this.activity = activity;
        this.creative = creative;
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
        setVideoPath(creative.fileFor(creative.mediaKey).getPath());
    }

    @Override
    public boolean isMuted() {
        return this.mediaPlayer != null;
    }

    @Override
    public int getSkipDelay() {
        return this.mediaPlayer.getVideoWidth();
    }

    @Override
    public void mute() {
        try {
            setVolumePercent(0);
        } catch (Exception e) {
            this.tracker.onError(AdErrorType.VIDEO, this.adRequest.zoneId);
            this.activity.finish();
        }
    }

    @Override
    public int getViewSeconds() {
        return this.mediaPlayer.getVideoHeight();
    }

    @Override
    public void unmute() {
        try {
            setVolumePercent(100);
        } catch (Exception e) {
            this.tracker.onError(AdErrorType.VIDEO, this.adRequest.zoneId);
            this.activity.finish();
        }
    }

    @Override
    public void release() {
        // Resumes from the position saved by pause(), or from the constructor position if pause()
        // was never called.
        seekTo(resumePosition);
        start();
    }

    @Override
    public void reset() {
        mediaPlayer = null;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        playing = false;
        // start() sets this flag, so each start produces at most one trackView on completion.
        // Positions are reported in whole seconds, truncated.
        if (completionPending) {
            tracker.onReward(mediaPlayer.getCurrentPosition() / 1000, false, mediaPlayer.getDuration() / 1000, adRequest.zoneId);
        }
        completionPending = false;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        Logger.logThrowable("VideoView#onError", "what=" + i + ", extra=" + i2, null);
        if (isPlaying()) {
            stopPlayback();
        }
        reset();
        tracker.onError(AdErrorType.VIDEO, adRequest.zoneId);
        AdTracker.trackError(AdErrorType.VIDEO, String.valueOf(creative.creativeId));
        activity.finish();
        // Returning true marks the error as handled, so the completion listener is not invoked as
        // well.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The player is only known after preparation. Until then mediaPlayer is null.
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void pause() {
        super.pause();
        // Saved after the pause so that release() can resume from here.
        this.resumePosition = getCurrentPosition();
    }

    @Override
    public void start() {
        super.start();
        playCount++;
        // Arms the single view report made in onCompletion.
        completionPending = true;
        playing = true;
    }
}
