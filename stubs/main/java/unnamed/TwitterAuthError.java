// Stand-in for the Twitter kit's error type (renamed in the app; not served here).
package unnamed;

public class TwitterAuthError extends RuntimeException {
}
