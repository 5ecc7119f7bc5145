package unnamed;

/**
 * Answers the page: calls its native_callback(id, result).
 */
public interface JsBridge {
    /**
     * id and result are passed to native_callback in that order.
     */
    void invokeCallback(String id, String result);
}
