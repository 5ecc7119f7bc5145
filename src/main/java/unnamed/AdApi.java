package unnamed;

/**
 * The native side of an HTML ad: what the page's native:// commands call.
 */
public interface AdApi {
    /** GET url if its host is allowed; the HTTP status, or -1. */
    int fetchStatusCode(String url);

    /** The loadAdInfo JSON, or null. */
    String getAdInfo();

    /** Opens a click URL. */
    void openClickUrl(String url);

    /**
     * The page's counterpart to AdSdk.logView. Here viewSeconds may be fractional.
     */
    void logViewEvent(String query, boolean skipped, float viewSeconds);

    void setOrientation(Orientation orientation);

    /** true shows the end card, false closes the ad. */
    void closeAd(boolean showEndCard);
}
