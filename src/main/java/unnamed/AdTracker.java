package unnamed;

import android.os.Looper;

/**
 * Sends the SDK's events to the Tracker given to AdSdk.initialize, on the main thread.
 */
public class AdTracker {
    public static void trackStart(String zoneId) {
        // AdSdk.tracker is read when the event runs, not when it is queued.
        run(() -> AdSdk.tracker.onVideoStarted(zoneId));
    }

    public static void trackError(AdErrorType error, String zoneId) {
        run(() -> AdSdk.tracker.onError(error, zoneId));
    }

    /** A view that ended, after viewSeconds; a skipped one earns no reward. */
    public static void trackView(int viewSeconds, boolean skipped, int duration, String zoneId) {
        run(() -> AdSdk.tracker.onReward(viewSeconds, skipped, duration, zoneId));
    }

    public static void trackClick(String zoneId) {
        run(() -> AdSdk.tracker.onAdClicked(zoneId));
    }

    private static void run(Runnable event) {
        // On the main thread the event runs before the caller continues. Otherwise it is posted
        // and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            ThreadHelper.mainHandler.post(event);
        }
    }
}
