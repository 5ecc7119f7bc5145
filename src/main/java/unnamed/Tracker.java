package unnamed;

/**
 * The SDK's listener, given to AdSdk.initialize. id is the zone id.
 */
public interface Tracker {
    /**
     * Carries no zone id; it concerns the SDK as a whole.
     */
    void onInitialized();

    void onReward(int viewSeconds, boolean skipped, int durationSeconds, String id);

    void onAdOpened(String id);

    void onVisibilityChanged(String id, boolean isVisible);

    void onError(AdErrorType error, String id);

    void onAdClosed(String id);

    void onVideoStarted(String id);

    void onAdClicked(String id);
}
