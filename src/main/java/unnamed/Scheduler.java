package unnamed;

/**
 * Starts and stops the periodic work of an ad screen.
 */
public interface Scheduler {
    void start();

    /**
     * Ends the work that start began.
     */
    void stop();
}
