/*
 * Routes the app's log calls to android.util.Log under the tag Solnefen; two variants take their
 * own tag.
 */
package unnamed;

import android.util.Log;

/**
 * アプリのログ出力
 */
public class AppLogger {

    private static final String TAG = "Solnefen";

    /**
     * log and debug both write at debug level, and trace and verbose both write at verbose level.
     */
    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void trace(String msg) {
        Log.v(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }
}
