package unnamed;

/**
 * Playback controls and state for ad video. Time units are set by the implementation.
 */
public interface VideoPlayer {
  void start();

  void pause();

  void mute();

  void unmute();

  int getVolume();

  boolean isMuted();

  int getCurrentPosition();

  int getSkipDelay();

  int getViewSeconds();

  int getDuration();

  void seekTo2(int state, int interval);

  void reset();

  void release();

  boolean isPlaying();

  void waitForReady() throws InterruptedException;
}
