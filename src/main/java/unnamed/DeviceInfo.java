/*
 * Collects device and app facts as strings for the SDK's requests. It reads build constants, the
 * default locale, display metrics and the connectivity service. Every getter is static and reads
 * its value afresh on each call. Those that use the context need AppContext to hold one first.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device facts sent with the SDK's requests.
 */
class DeviceInfo {
    static String getPlatform() {
        return "android";
    }

    static String getAppId() {
        return AppContext.getContext().getPackageName();
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getDeviceBrand() {
        return Build.BRAND;
    }

    static String getDeviceName() {
        return Build.MODEL;
    }

    static String getDisplayWidth() {
        // Width and height come in pixels from the display metrics of the app's resources.
        return String.valueOf(metrics().widthPixels);
    }

    static String getDisplayHeight() {
        return String.valueOf(metrics().heightPixels);
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getDisplayPixelRatio() {
        // The density scale factor, for example "2.0" on a display with two physical pixels per
        // density-independent pixel.
        return String.valueOf(metrics().density);
    }

    /** No advertising-id service is bundled, so none is sent. */
    static String getAdvertisingId() {
        return "";
    }

    /** The active network: "wifi" or "mobile"; "" without a network. */
    static String getNetworkType() {
        NetworkInfo info = ((ConnectivityManager) AppContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A connected network of any type other than wifi, such as ethernet, is reported as
        // "mobile".
        return info == null || !info.isConnected() ? "" : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    static String getAppVersion() {
        Context context = AppContext.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the package, the version is reported as an empty
            // string instead of throwing.
            return "";
        }
    }

    private static DisplayMetrics metrics() {
        return AppContext.getContext().getResources().getDisplayMetrics();
    }
}
