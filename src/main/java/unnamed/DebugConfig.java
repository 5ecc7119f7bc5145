package unnamed;

/**
 * The SDK's debug-log switch; off unless set.
 */
class DebugConfig {
    /**
     * Separate from DebugSettings, which switches only the database log.
     */
    static boolean enabled;

    static boolean isEnabled() {
        return enabled;
    }
}
