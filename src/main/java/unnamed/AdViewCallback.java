package unnamed;

/**
 * Events from the ad view to its owner. Implementations may leave any of them empty.
 */
public interface AdViewCallback {
  void onAdLoaded();

  void onVisibilityChanged(Boolean isVisible);

  int getAdCount();

  void onUrlLoaded(String url);

  void onError(AdErrorType error);

  void onAdClosed();

  void onAdClicked(String url);

  void onPause();

  void onResume();

  void onComplete();
}
