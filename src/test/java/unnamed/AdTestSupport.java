package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import jp.obvanex.sdk.android.AdFullscreenActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import stub.ads.AdServer;

/**
 * The SDK tests' and example's share of the device: a fresh SDK per test (its state is process-wide
 * and Robolectric keeps statics between tests), the main looper, the started ad activity, its video.
 */
public final class AdTestSupport {
    public static AdServer reset() throws Exception {
        // The previous test's SDK work may still be running on the SDK's threads; it could make a view
        // log manager that reads, or a send pass that saves over, this test's log file.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) ThreadHelper.cachedExecutor;
        // Waits at most 10 s for the SDK's threads to go idle, then goes on regardless.
        for (long end = System.currentTimeMillis() + 10000; executor.getActiveCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        set(AdMediationBridge.class, "isInitialized", null, false);
        set(AdMediationBridge.class, "rewardedVideoListener", get(AdMediationBridge.class, "INSTANCE", null), null);
        set(AppContext.class, "appContext", null, null);
        // AppContext must be set up again before getFilesDirPath is used for the log path below.
        AppContext.init(RuntimeEnvironment.getApplication());
        Object logs = get(ViewLogManager.class, "instance", null);
        // The old log manager's timer is cancelled so it stops firing against the new instance's
        // file.
        if (logs != null) {
            ((Timer) get(ViewLogManager.class, "timer", logs)).cancel();
        }
        set(ViewLogManager.class, "instance", null, null);
        set(ViewLogManager.class, "logFilePath", null, AppContext.getFilesDirPath() + "/WebApiManager/viewlog/viewlog.log");
        AdSdk.holder = null;
        Utils.testing = false;
        // The server is one shared instance, so it is reset for each test.
        AdServer server = AdServer.get();
        server.reset();
        return server;
    }

    /** Runs the main looper until done (background work may still be on its way). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 s. done is checked before each pass, so a condition that
        // already holds returns without running the looper.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Work posted to Robolectric's paused main looper runs only when the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity the SDK asked for, as the system would. */
    public static AdFullscreenActivity launchAd() throws InterruptedException {
        Intent[] started = new Intent[1];
        // A one-element array because a lambda cannot assign a local. Polling continues because
        // the SDK may start the activity only after background work.
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(AdFullscreenActivity.class, started[0]).setup().get();
    }

    public static View content(AdFullscreenActivity ad) {
        // The ad's root view is the first child of the content frame: a VideoView for video, a
        // WebView for HTML.
        return ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the ad's video to its end, with the media player a VideoView would open on its path. */
    public static void playVideo(AdFullscreenActivity ad, int millis) throws Exception {
        ShadowVideoView video = shadowOf((VideoView) content(ad));
        // Without media info for this path ShadowMediaPlayer cannot prepare it; the duration
        // becomes the video's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoPath()), new ShadowMediaPlayer.MediaInfo(millis, 0));
        MediaPlayer player = new MediaPlayer();
        // Handing over the VideoView's listeners lets prepare and completion reach the SDK as if
        // the VideoView had played.
        player.setOnPreparedListener(video.getOnPreparedListener());
        player.setOnCompletionListener(video.getOnCompletionListener());
        player.setDataSource(video.getVideoPath());
        player.prepare();
        player.start();
        // Runs 100 ms past the end so completion fires: a 3000 ms video needs 3100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 100));
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        // The fields are private; a null target reads or writes a static field.
        f.setAccessible(true);
        return f;
    }

    private static Object get(Class<?> type, String name, Object target) throws Exception {
        return field(type, name).get(target);
    }

    private static void set(Class<?> type, String name, Object target, Object value) throws Exception {
        field(type, name).set(target, value);
    }
}
