/*
 * Opens a URI by starting an ACTION_VIEW intent with the caller's flags added, letting the system
 * choose the handling app.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a URL outside the app.
 */
public class ActivityLauncher {
    public static void open(Context context, Uri uri, int flags) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(flags));
    }
}
