// Stand-in for the Twitter kit's result type (renamed in the app; not served here).
package unnamed;

public class CallbackResult<T> {
    public final T data;

    public CallbackResult(T data) {
        this.data = data;
    }
}
