package unnamed;

/**
 * Work run on each tick of a TaskScheduler, on its timer thread.
 */
public interface Tickable {
    /**
     * Runs on the timer thread, not the main thread.
     */
    void tick();
}
