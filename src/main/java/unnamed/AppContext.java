/*
 * Keeps one static Android Context: init stores only the first non-null one given, and
 * getFilesDirPath throws NullPointerException if called before init.
 */
package unnamed;

import android.content.Context;

public class AppContext {

    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    public static String getFilesDirPath() {
        return appContext.getFilesDir().getAbsolutePath();
    }

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context;
        }
    }
}
