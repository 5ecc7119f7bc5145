/*
 * Writes a verbose log line tagged Database, only while DebugSettings is enabled.
 */
package unnamed;

import android.util.Log;

/**
 * DBライブラリのデバッグログ。DebugSettingsが有効なときだけ出力します。
 */
public final class DbLogger {

    private static final String TAG = "Database";

    public static void log(String msg) {
        if (DebugSettings.isEnabled()) {
            Log.v(TAG, msg);
        }
    }
}
