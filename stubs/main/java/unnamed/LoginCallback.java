// Stand-in for the Twitter kit's callback type (renamed in the app; not served here).
package unnamed;

public abstract class LoginCallback<T> {
    public abstract void success(CallbackResult<T> result);

    public abstract void failure(TwitterAuthError exception);
}
