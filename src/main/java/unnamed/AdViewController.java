package unnamed;

/**
 * The screen an HTML ad runs in. loadUrl may be called off the UI thread.
 */
public interface AdViewController {
    void loadUrl(String url);

    void setOrientation(Orientation orientation);

    void showEndCard();

    void close();

    void finish();
}
