package unnamed;

public interface HtmlLoadCallback {
    void onHtmlReady(String url);
}
