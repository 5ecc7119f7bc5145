// Stand-in for the Twitter kit's session manager (renamed in the app; not served here): the active
// session, kept in memory only.
package unnamed;

public class TwitterSessionStore {
    private AuthSession<?> activeSession;

    public AuthSession<?> getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(AuthSession<?> session) {
        activeSession = session;
    }
}
