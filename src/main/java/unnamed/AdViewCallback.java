/*
 * Callbacks through which an ad view reports playback, clicks, errors and closing, and asks for
 * the video duration.
 */
package unnamed;

public interface AdViewCallback {
  void startVideo();

  void endView(Boolean skipped);

  int getVideoDuration();

  void openClickUrl(String url);

  void onError(AdErrorType error);

  void onAdClosed();

  void closeAd(String clickUrl);

  void muteVideo();

  void unmuteVideo();

  void pauseVideo();
}
