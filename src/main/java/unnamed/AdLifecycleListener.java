package unnamed;

/**
 * Callback that ends or closes the web view and reports errors. Most events are no-ops.
 */
public class AdLifecycleListener implements AdViewCallback {

  private final AdViewController webView;
  private final String adId;

  public AdLifecycleListener(AdViewController webView, MediaInfo config) {
    this.webView = webView;
    // The title from MediaInfo is used as the ad id in error tracking.
    adId = config.getTitle();
  }

  @Override
  public void onAdLoaded() {

  }

  @Override
  public void onVisibilityChanged(Boolean isVisible) {

  }

  @Override
  public int getAdCount() {
    return 0;
  }

  @Override
  public void onUrlLoaded(String url) {

  }

  @Override public void onError(AdErrorType error) {
    AdTracker.trackError(error, adId);
  }

  /**
   * Closing the ad finishes the view. A click closes it instead of finishing it.
   */
  @Override public void onAdClosed() {
    webView.finish();
  }

@Override
  public void onComplete() {

  }

  @Override
  public void onAdClicked(String url) {
    webView.close();
  }

  @Override public void onPause() {

  }

  @Override public void onResume() {

  }
}
