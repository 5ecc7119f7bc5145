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
    public String adKey;
    public final Settings dbConfig;
    public final Map<String, AdConfig> slots = new LinkedHashMap<>();
    /** Above this many (decimal) megabytes the video cache is wiped. */
    public final double maxSizeMb;

    AdHolder(JSONObject json) throws JSONException, ParseException {
        adKey = json.optString("ad_deliver_test");
        dbConfig = new Settings(json.getJSONObject("settings"));
        maxSizeMb = json.getDouble("max_cache_mb");
        JSONArray zones = json.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            AdConfig zone = new AdConfig(zones.getJSONObject(i));
            slots.put(zone.zoneId, zone);
        }
    }

    @Override
    public String getDeliverTest() {
        return adKey;
    }

    @Override
    public Settings getSettings() {
        return dbConfig;
    }

    /**
     * dbName is the view-log URL and dbVersion its upload period in seconds (ViewLogManager's
     * writeUri and period).
     */
    public static class Settings {
        public final String dbName;
        public final int dbVersion;
        final String logClickUrl;
        final int logConfig;

        Settings(JSONObject json) throws JSONException {
            dbName = json.getString("view_log_url");
            dbVersion = json.optInt("view_log_period");
            logClickUrl = json.optString("log_click_url");
            logConfig = json.optInt("view_log_retention_min");
        }

        public String getLogClickUrl() {
            return logClickUrl;
        }

        /** Minutes a sent view log is kept. */
        public int getLogConfig() {
            return logConfig;
        }
    }
}
