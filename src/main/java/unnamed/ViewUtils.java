/*
 * Swaps one view for another in the same parent at the same position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    public static void swapView(View original, View next) {
        // The original must already sit in a ViewGroup; keeping its index leaves the siblings'
        // order unchanged.
        final ViewGroup group = (ViewGroup) original.getParent();
        final int index = group.indexOfChild(original);

        group.removeViewAt(index);
        group.addView(next, index);
    }
}
