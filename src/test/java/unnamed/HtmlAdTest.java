package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import jp.obvanex.example.RewardedExample;
import jp.obvanex.example.RewardedExample.Host;
import jp.obvanex.sdk.android.AdFullscreenActivity;
import jp.obvanex.sdk.android.mediation.admob.adapter.Rewarded;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import stub.ads.AdServer;

/** An HTML creative through the mediation adapter; its page is played by calling its native:// commands. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HtmlAdTest {
    private AdServer server;
    /**
     * Records the adapter's callbacks in order; some tests compare the whole list.
     */
    private final Host host = new Host();
    private AdFullscreenActivity ad;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle serverParameters = RewardedExample.serverParameters(AdServer.HTML_ZONE);
        Rewarded adapter = new Rewarded();
        adapter.initialize(activity, () -> false, null, host, serverParameters, new Bundle());
        AdTestSupport.await(() -> host.events.contains("onInitializationSucceeded"));
        adapter.loadAd(() -> false, serverParameters, new Bundle());
        adapter.showVideo();
        ad = AdTestSupport.launchAd();
        page = (WebView) AdTestSupport.content(ad);
        // The page may load after the activity is set up, so the main looper is run until a URL
        // has been loaded.
        AdTestSupport.await(() -> shadowOf(page).getLastLoadedUrl() != null);
    }

    /** The page's call; returns what the page's native_callback was last called with. */
    private String call(String method, String json) {
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "native://" + method + "/" + Uri.encode(json)));
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zeros, so %032x pads the digest back to 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** "prefix&cd=x": x must be the MD5 of the prefix's query. */
    private static void assertChecksum(String signed) throws Exception {
        // The last "&cd=" is taken, so the query runs from after the '?' up to it. For example,
        // "?a=1&b=2&cd=X" gives query "a=1&b=2", and X must equal its MD5.
        int cd = signed.lastIndexOf("&cd=");
        String query = signed.substring(signed.indexOf('?') + 1, cd);
        assertEquals(signed, md5(query), signed.substring(cd + 4));
    }

    @Test
    public void htmlCreativeFromTheZipIsShownLoggedAndRewarded() throws Exception {
        // The page comes from the unpacked zip of campaign 12, the campaign the ad info below
        // reports.
        assertTrue(shadowOf(page).getLastLoadedUrl().matches("file://.*/WebApiManager/htmls/12/output/index.html"));
        String answer = call("loadAdInfo", "{\"__callbackId\":\"7\"}");
        // The reply has the form javascript:native_callback(7,{...}); so the prefix and the
        // trailing two characters ");" are cut, leaving the JSON object. The 7 echoes
        // __callbackId.
        JSONObject info = new JSONObject(answer.substring("javascript:native_callback(7,".length(), answer.length() - 2));
        assertEquals("{\"zone_id\":102,\"campaign_id\":12,\"creative_id\":112,\"ad_media_id\":\"am-12\"}",
                info.getJSONObject("baseLogItems").toString());
        assertEquals(server.url + "/click", info.getJSONObject("settings").getString("log_click_url"));

        call("requestOrientation", "{\"orientation\":1}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ad.getRequestedOrientation());
        call("sendViewLog", "{\"queryString\":\"view_completed=true&view_time=5\"}");
        call("closeAd", "{\"showEndCard\":true}");
        // With showEndCard true the activity stays open; only the second close finishes it.
        assertFalse(ad.isFinishing());
        call("closeAd", "{\"showEndCard\":false}");
        assertTrue(ad.isFinishing());
        // Here, where a view log with view_completed=true was sent, the reward of 1 falls between
        // onAdOpened and onAdClosed.
        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onRewarded 1", "onAdClosed"), host.events);
        AdTestSupport.await(() -> !server.viewLogs.isEmpty());
        // The server records each post as its status and then the query, so "200 " begins the
        // entry that was accepted.
        assertTrue(server.viewLogs.get(0).matches("200 .*view_completed=true.*"));
    }

    @Test
    public void requestToAHostNotAllowedIsRefused() throws Exception {
        String port = String.valueOf(Uri.parse(server.url).getPort());
        // Both requests target the server's port. The "localhost" name is refused with -1, the
        // numeric loopback host is allowed with 200, and only the allowed request reaches the
        // server.
        assertEquals("javascript:native_callback(1,-1);",
                call("sendRequest", "{\"__callbackId\":\"1\",\"url\":\"http://localhost:" + port + "/ping\"}"));
        assertEquals("javascript:native_callback(2,200);",
                call("sendRequest", "{\"__callbackId\":\"2\",\"url\":\"http://127.0.0.1:" + port + "/ping\"}"));
        assertEquals(1, server.requests.stream().filter(r -> r.equals("/ping")).count());
    }

    @Test
    public void viewLogIsKeptUntilTheServerAnswers200ThenDropped() throws Exception {
        // With the server answering 500, the SDK posts the same entry again; the two identical
        // records show it was kept rather than dropped.
        server.viewLogStatus = 500;
        call("sendViewLog", "{\"queryString\":\"view_completed=false&view_time=2\"}");
        AdTestSupport.await(() -> server.viewLogs.size() >= 2);
        assertEquals(server.viewLogs.get(0), server.viewLogs.get(1));
        assertTrue(server.viewLogs.get(0).startsWith("500 "));
        assertTrue(host.events.toString(), !host.events.contains("onRewarded 1"));

        server.viewLogStatus = 200;
        AdTestSupport.await(() -> server.viewLogs.stream().anyMatch(log -> log.startsWith("200 ")));
        int posts = server.viewLogs.size();
        // Once a 200 arrives, no further posts come within 2.5 seconds, so the entry was dropped
        // after success.
        Thread.sleep(2500);
        assertEquals(posts, server.viewLogs.size());
        // substring(4) removes the "200 " status, and a '?' is prefixed to give assertChecksum the
        // form it parses.
        assertChecksum("?" + server.viewLogs.get(posts - 1).substring(4));
    }

    @Test
    public void clickUrlCarriesTheChecksumOfItsQuery() throws Exception {
        call("openClickUrl", "{\"url\":\"" + server.url + "/click/112?from=page\"}");

        Intent click = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        String url = click.getDataString();
        // The page's own from=page parameter is kept, and the SDK appends ad_deliver_test and vt
        // before the checksum.
        assertTrue(url, url.startsWith(server.url + "/click/112?") && url.contains("from=page")
                && url.contains("&ad_deliver_test=false&vt="));
        assertChecksum(url);
        // A click ends with onAdClicked and onAdLeftApplication; no onAdClosed or reward is
        // expected.
        assertEquals(Arrays.asList("onInitializationSucceeded", "onAdLoaded", "onAdOpened", "onAdClicked", "onAdLeftApplication"), host.events);
    }
}
