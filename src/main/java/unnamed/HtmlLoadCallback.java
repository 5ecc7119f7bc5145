package unnamed;

public interface HtmlLoadCallback {
    /**
     * url is the page to show once it is prepared.
     */
    void onHtmlReady(String url);

    /** The page could not be prepared. */
    void onHtmlFailed();
}
