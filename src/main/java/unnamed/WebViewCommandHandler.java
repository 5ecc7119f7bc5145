package unnamed;

/**
 * Runs a page's native:// command; true when the URL was taken.
 */
public interface WebViewCommandHandler {
    /**
     * The bridge passed in is the one the command arrived through.
     */
    boolean handleUrl(JsBridge bridge, String url);
}
