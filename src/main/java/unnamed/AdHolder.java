package unnamed;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One delivery of the ad server: the media's zones, the view-log settings and the cache limit.
 */
public class AdHolder implements DeliveryInfo {
    /** The ad_deliver_test value; "null" when the server leaves it to the SDK's test flag. */
    public String deliverTest;
    public final Settings settings;
    /**
     * Zones keep the server's order. A repeated zone_id replaces the earlier zone but keeps its
     * original position.
     */
    public final Map<String, AdConfig> zones = new LinkedHashMap<>();
    /** Above this many (decimal) megabytes the video cache is wiped. */
    public final double maxSizeMb;

    AdHolder(JSONObject json) throws JSONException, ParseException {
        deliverTest = json.optString("ad_deliver_test");
        settings = new Settings(json.getJSONObject("settings"));
        // max_cache_mb is required. getDouble throws when it is missing or not numeric.
        maxSizeMb = json.getDouble("max_cache_mb");
        JSONArray zones = json.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            AdConfig zone = new AdConfig(zones.getJSONObject(i));
            this.zones.put(zone.zoneId, zone);
        }
    }

    @Override
    public String getDeliverTest() {
        return deliverTest;
    }

    @Override
    public Settings getSettings() {
        return settings;
    }

    /**
     * The view-log URL and its upload period in seconds (ViewLogManager's writeUri and period).
     */
    public static class Settings {
        public final String viewLogUrl;
        public final int viewLogPeriod;
        final String logClickUrl;
        final int viewLogRetentionMin;

        /**
         * Only view_log_url is required. Missing strings become "" and missing numbers become 0.
         */
        Settings(JSONObject json) throws JSONException {
            viewLogUrl = json.getString("view_log_url");
            viewLogPeriod = json.optInt("view_log_period");
            logClickUrl = json.optString("log_click_url");
            viewLogRetentionMin = json.optInt("view_log_retention_min");
        }

        public String getLogClickUrl() {
            return logClickUrl;
        }

        /** Minutes a sent view log is kept. */
        public int getViewLogRetentionMin() {
            return viewLogRetentionMin;
        }
    }
}
