/*
 * Static logging helpers gated by the debug setting. Only logError writes to the Android debug
 * log, and it does so whether or not debugging is enabled. logThrowable prints a non-null
 * throwable's stack trace only when debugging is enabled.
 */
package unnamed;

import android.util.Log;

public class Logger {
    static void logEmpty() {
        logInternal("", 1);
    }

    private static void logInternal(String s, int i) {
        if(!DebugConfig.isEnabled()){
            return;
        }
    }

    static void logError(String title, String msg) {
        Log.d("maio SDK ADS ERROR","[" + "ErrorLog" + "]" + title + " Message:" + msg);
    }

    public static void logFull(String title, String msg, String detail, Throwable th) {
        if (DebugConfig.isEnabled()) {
        }
    }

    public static void logThrowable(String tag, String msg, Throwable th) {
        if (DebugConfig.isEnabled()) {
            if (th != null) {
                th.printStackTrace();
            }
        }
    }
}
