// Stand-in for the Twitter kit's core object (renamed in the app; not served here): holds the session store.
package unnamed;

public class TwitterKitCore {
    private static final TwitterKitCore INSTANCE = new TwitterKitCore();
    private final TwitterSessionStore sessionStore = new TwitterSessionStore();

    public static TwitterKitCore getInstance() {
        return INSTANCE;
    }

    public TwitterSessionStore getSessionManager() {
        return sessionStore;
    }
}
