package unnamed;

/**
 * Prepares an HTML creative's page and hands back its URL.
 */
public interface HtmlLoader {
    /**
     * The result arrives at callback as onHtmlReady or onHtmlFailed.
     */
    void loadHtml(HtmlLoadCallback callback);
}
