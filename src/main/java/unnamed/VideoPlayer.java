/*
 * Operations of a video player: playback control, muting, queries for size and position, a play
 * count, and a blocking wait until the player is ready.
 */
package unnamed;

public interface VideoPlayer {
  void start();

  void pause();

  void mute();

  void unmute();

  int getPlayCount();

  boolean isPrepared();

  int getCurrentPosition();

  int getVideoWidth();

  int getVideoHeight();

  int getDuration();

  void setFixedVideoSize(int width, int height);

  void reset();

  void resumePlayback();

  boolean isPlaying();

  void waitForReady() throws InterruptedException;
}
