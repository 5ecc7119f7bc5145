/*
 * Checks how AdConfig.getFirstCampaign chooses a zone's campaign by delivery end time, frequency
 * cap and recency, using backdated entries added through ViewLogManager. It also checks that
 * VideoCache.trimIfOversized wipes the video cache once it passes the server's limit. setUp resets
 * the SDK's process-wide state through AdTestSupport, then gets a log manager aimed at the
 * server's view-log path. Helpers build zone JSON, campaigns with one creative each, backdated
 * views and zero-filled files of a chosen size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stub.ads.AdServer;

/** The rules the SDK picks a zone's campaign by, and the cache limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CampaignChoiceTest {
    private static final long MINUTE = 60 * 1000L;
    private AdServer server;
    private ViewLogManager logs;
    /**
     * Makes each view's vt value unique: vt0, vt1 and so on.
     */
    private int token;

    @Before
    public void setUp() throws Exception {
        server = AdTestSupport.reset();
        logs = ViewLogManager.getInstance(server.url + "/viewlog", 3600);
    }

    private static AdConfig zone(String... campaigns) throws Exception {
        // Every zone built here is zone "1", which the view log entries also name.
        return new AdConfig(new JSONObject("{\"zone_id\":\"1\",\"campaigns\":[" + String.join(",", campaigns) + "]}"));
    }

    private static String campaign(int id, String settings) {
        return "{\"campaign_id\":" + id + ",\"daily_budget_remaining\":1,\"creatives\":[{\"creative_id\":" + id
                + ",\"media_url\":\"http://127.0.0.1/" + id + ".mp4\"}]" + settings + "}";
    }

    private void view(int campaignId, boolean skipped, long minutesAgo) {
        logs.addLog(new ViewLogEntry("1", String.valueOf(campaignId), "1", "15", skipped, "vt" + token++, "q", false,
                new Date(System.currentTimeMillis() - minutesAgo * MINUTE)), 1440);
    }

    @Test
    public void campaignPastItsEndTimeIsPassedOver() throws Exception {
        // The XXX pattern writes the zone offset into the text, so choosing correctly depends on
        // that offset being honoured.
        SimpleDateFormat tokyo = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        tokyo.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String ended = tokyo.format(new Date(System.currentTimeMillis() - 2 * MINUTE));
        String running = tokyo.format(new Date(System.currentTimeMillis() + 2 * MINUTE));

        assertEquals(2, zone(campaign(1, ",\"deliver_end_time\":\"" + ended + "\""),
                campaign(2, ",\"deliver_end_time\":\"" + running + "\"")).getFirstCampaign().campaignId);
        // The literal string "null" must count as no end time, since campaign 3 is still chosen.
        assertEquals(3, zone(campaign(3, ",\"deliver_end_time\":\"null\"")).getFirstCampaign().campaignId);
    }

    @Test
    public void frequencyCapCountsWatchedViewsOfTheLast24Hours() throws Exception {
        AdConfig zone = zone(campaign(1, ",\"frequency\":2"), campaign(2, ""));
        view(1, false, 60);
        view(1, true, 30);
        view(1, false, 25 * 60);
        view(2, false, 10);
        // Campaign 1 has one watched view within 24 hours. The skipped view does not count, and
        // the view 25 hours ago falls outside the window, so 1 is below the cap of 2.
        assertEquals(1, zone.getFirstCampaign().campaignId);

        view(1, false, 23 * 60);
        // A second watched view, 23 hours ago, brings the count to 2 and reaches the cap, so the
        // choice falls to campaign 2.
        assertEquals(2, zone.getFirstCampaign().campaignId);
    }

    @Test
    public void recencyKeepsACampaignBackForMinutesAfterItsLastView() throws Exception {
        AdConfig zone = zone(campaign(1, ",\"recency\":60"));
        view(1, false, 90);
        assertEquals(1, zone.getFirstCampaign().campaignId);

        view(1, true, 30);
        // The view 30 minutes ago is inside the 60-minute recency window; it counts even though it
        // was skipped, and with no other campaign the result is null.
        assertNull(zone.getFirstCampaign());
    }

    @Test
    public void cacheOverItsLimitIsWipedBeforeCreativesAreFetched() throws Exception {
        server.maxCacheMb = 1;
        AdHolder holder = VideoCache.prepareAd(AdServer.MEDIA_ID, false);
        File small = junk("1/small", 900 * 1000);
        VideoCache.trimIfOversized(holder);
        // 900,000 bytes is under a one-megabyte limit whether that is read as 10^6 or 2^20 bytes.
        assertTrue(small.exists());

        File big = junk("2/big", 1200 * 1000);
        VideoCache.trimIfOversized(holder);
        // Together the files total 2,100,000 bytes, over the limit on either reading, and the
        // whole cache is removed, not only the newest file.
        assertFalse(small.exists() || big.exists());
        // After the wipe the zone's first creative must be ready again, so the trim is followed by
        // a fresh fetch.
        assertTrue(holder.zones.get(AdServer.VIDEO_ZONE).getFirstCampaign().getFirstCreative().isReady());
    }

    private static File junk(String name, int bytes) throws Exception {
        File file = new File(AppContext.getFilesDirPath() + "/WebApiManager/videos/" + name);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file without writing content, which is enough for a size check.
            out.setLength(bytes);
        }
        return file;
    }
}
