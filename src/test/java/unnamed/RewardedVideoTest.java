/*
 * Robolectric tests that drive the rewarded-video mediation adapter as a mediation host would,
 * checking the host's ordered callbacks and what the test ad server recorded. Each test starts
 * from a reset server and a fresh activity. The initialize helper initializes the adapter, waits
 * for success, then loads. The last two tests go below the adapter, to the persisted view-log
 * queue and to configuration fetch retries.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import jp.obvanex.example.RewardedExample;
import jp.obvanex.example.RewardedExample.Host;
import jp.obvanex.sdk.android.AdFullscreenActivity;
import jp.obvanex.sdk.android.mediation.admob.adapter.Rewarded;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stub.ads.AdServer;

/** The video ad through the mediation adapter, as the mediation host calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardedVideoTest {
    private AdServer server;
    private Activity activity;
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty host event list
     * and a fresh adapter.
     */
    private final Host host = new Host();
    private final Rewarded adapter = new Rewarded();

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Bundle initialize(String zoneId) throws Exception {
        Bundle serverParameters = RewardedExample.serverParameters(zoneId);
        // The lambda is the MediationAdRequest, so isTesting answers false. Loading waits until
        // the host has heard onInitializationSucceeded.
        adapter.initialize(activity, () -> false, null, host, serverParameters, new Bundle());
        AdTestSupport.await(() -> host.events.contains("onInitializationSucceeded"));
        adapter.loadAd(() -> false, serverParameters, new Bundle());
        return serverParameters;
    }

    @Test
    public void watchedVideoIsRewardedAndLogged() throws Exception {
        initialize(AdServer.VIDEO_ZONE);
        adapter.showVideo();
        AdTestSupport.playVideo(AdTestSupport.launchAd(), 3000);

        // A full view gives onRewarded with amount 1 before onAdClosed.
        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onVideoStarted", "onRewarded 1", "onAdClosed"), host.events);
        assertTrue(server.requests.contains("/config?media_id=" + AdServer.MEDIA_ID + "&test=false"));
        // The first view log is awaited, since it reaches the server asynchronously.
        AdTestSupport.await(() -> !server.viewLogs.isEmpty());
        assertTrue(server.viewLogs.get(0), server.viewLogs.get(0).contains("campaign_id=11&creative_id=111&view_completed=true"));

        Host second = new Host();
        // There is no await here: a second adapter, initialized after the SDK is ready, must
        // report success within the call.
        new Rewarded().initialize(activity, () -> false, null, second, RewardedExample.serverParameters(AdServer.VIDEO_ZONE), new Bundle());
        assertEquals(Arrays.asList("onInitializationSucceeded"), second.events);
    }

    @Test
    public void skippedVideoEarnsNothing() throws Exception {
        initialize(AdServer.VIDEO_ZONE);
        adapter.showVideo();
        // Backing out ends the ad with no onRewarded between start and close.
        AdTestSupport.launchAd().onBackPressed();

        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onVideoStarted", "onAdClosed"), host.events);
    }

    @Test
    public void brokenHtmlZipEndsTheAdWithAnError() throws Exception {
        server.brokenZip = true;
        initialize(AdServer.HTML_ZONE);
        adapter.showVideo();
        AdFullscreenActivity ad = AdTestSupport.launchAd();
        // The broken HTML archive makes the ad activity finish by itself. The failure (code 0) is
        // reported after onAdOpened, and the ad still closes.
        AdTestSupport.await(ad::isFinishing);

        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onAdFailedToLoad 0", "onAdClosed"), host.events);
    }

    private static ViewLogEntry viewLog(String payload) {
        return new ViewLogEntry("101", "11", "111", "5", false, payload, payload, false, new Date());
    }

    @Test
    public void viewLogAddedWhileLogsAreBeingSentLetsThePassSendTheRest() throws Exception {
        // Seeds the queue file with two logs before getInstance is called.
        File file = new File(AppContext.getFilesDirPath() + "/WebApiManager/viewlog/viewlog.log");
        file.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(new ArrayList<>(Arrays.asList(viewLog("a"), viewLog("b"))));
        }
        // The latch holds the server's answer to the first send, so c is added while a pass is
        // under way.
        server.viewLogHeld = new CountDownLatch(1);
        ViewLogManager logs = ViewLogManager.getInstance(server.url + "/viewlog", 600);
        AdTestSupport.await(() -> server.viewLogs.size() == 1);
        assertTrue(logs.addLog(viewLog("c"), 1440));
        server.viewLogHeld.countDown();

        AdTestSupport.await(() -> server.viewLogs.size() == 2);
        // The held pass goes on to send b, and c is not among the first two logs recorded.
        assertEquals(Arrays.asList("200 a", "200 b"), server.viewLogs);
    }

    @Test
    public void zoneMissingFromTheConfigurationIsNoFill() throws Exception {
        initialize("999");

        // A zone absent from the configuration gives code 3, AdRequest.ERROR_CODE_NO_FILL, and no
        // onAdLoaded.
        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdFailedToLoad 3"), host.events);
    }

    @Test
    public void failedConfigurationFetchIsReportedAndTheNextInitializeFetchesAgain() throws Exception {
        // CopyOnWriteArrayList lets await read the list while tracker calls add to it. Each call
        // is recorded as its name plus its argument list, or as the bare name when it has no
        // arguments.
        List<String> heard = new CopyOnWriteArrayList<>();
        Tracker tracker = (Tracker) Proxy.newProxyInstance(Tracker.class.getClassLoader(), new Class<?>[] {Tracker.class},
                (proxy, method, args) -> {
                    heard.add(method.getName() + (args == null ? "" : Arrays.asList(args)));
                    return null;
                });
        server.failConfig = true;
        AdSdk.initialize(activity, AdServer.MEDIA_ID, tracker);
        AdTestSupport.await(() -> !heard.isEmpty());
        // The failed fetch reaches the tracker as onError with RESPONSE and null, and leaves the
        // video zone invalid.
        assertEquals(Arrays.asList("onError[RESPONSE, null]"), heard);
        assertFalse(Utils.isValidZone(AdServer.VIDEO_ZONE));

        server.failConfig = false;
        // Once the server answers again, a second AdSdk.initialize fetches anew, ends in
        // onInitialized and makes the zone valid.
        AdSdk.initialize(activity, AdServer.MEDIA_ID, tracker);
        AdTestSupport.await(() -> heard.contains("onInitialized"));
        assertTrue(Utils.isValidZone(AdServer.VIDEO_ZONE));
    }
}
