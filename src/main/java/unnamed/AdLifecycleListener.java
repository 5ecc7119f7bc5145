/*
 * Ad view callback that acts on only three events: errors are tracked with the zone id read at
 * construction, onAdClosed finishes the controller, and closeAd closes it without using the click
 * URL. Playback, mute, pause and click calls do nothing, and the reported duration is 0.
 */
package unnamed;

public class AdLifecycleListener implements AdViewCallback {

  private final AdViewController webView;
  private final String zoneId;

  public AdLifecycleListener(AdViewController webView, MediaInfo config) {
    this.webView = webView;
    zoneId = config.getZoneId();
  }

  @Override
  public void startVideo() {

  }

  @Override
  public void endView(Boolean skipped) {

  }

  @Override
  public int getVideoDuration() {
    return 0;
  }

  @Override
  public void openClickUrl(String url) {

  }

  @Override public void onError(AdErrorType error) {
    AdTracker.trackError(error, zoneId);
  }

  @Override public void onAdClosed() {
    webView.finish();
  }

@Override
  public void pauseVideo() {

  }

  @Override
  public void closeAd(String clickUrl) {
    webView.close();
  }

  @Override public void muteVideo() {

  }

  @Override public void unmuteVideo() {

  }
}
