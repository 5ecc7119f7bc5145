package unnamed;

/**
 * The token of one view (vt), sent with its requests; one view log is kept per token.
 */
public interface TrackingInfo {
    /**
     * One token stands for one view and all its requests.
     */
    String getVt();
}
