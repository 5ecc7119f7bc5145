/*
 * Installs multidex support for the given application through the support library.
 */
package unnamed;

import android.app.Application;
import android.support.multidex.MultiDex;

public class MultiDexHelper {
    public static void installMultiDex(Application application) {
        MultiDex.install(application);
    }
}
