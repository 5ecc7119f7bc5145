/*
 * Converts between dp and pixels using the display density, and loads drawables in a way that
 * works across API levels.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class DisplayUtils {

    public static float dpToPx(float dp, Context context){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float pxToDp(int px, Context context){
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Uses the context's getDrawable from API 21 and the older resources call before that; any
     * failure is printed and yields null.
     */
    public static Drawable getDrawableCompat(Context context, int resId) {
        Drawable drawable = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = context.getDrawable(resId);
            } else {
                drawable = context.getResources().getDrawable(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }

}
