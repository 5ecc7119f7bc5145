package unnamed;

/**
 * The screen an HTML ad runs in. openUrl may be called off the UI thread.
 */
public interface AdViewController {
    void openUrl(String url);

    void setOrientation(Orientation orientation);

    void showEndCard();

    void close();

    /**
     * Matches Activity.finish, so an activity implements it without extra code.
     */
    void finish();
}
