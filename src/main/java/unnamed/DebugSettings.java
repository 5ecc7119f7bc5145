/*
 * A process-wide volatile flag, so a change made on one thread is seen by DbLogger on others.
 */
package unnamed;

/**
 * DBライブラリのデバッグログ(DbLogger)の有効/無効を保持します。
 */
public final class DebugSettings {

    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        DebugSettings.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
