/*
 * Parses one zone object of the ad configuration JSON and keeps its campaigns in array order, the
 * order getFirstCampaign checks them in. Through MediaInfo it also serves the zone's playback
 * settings.
 */
package unnamed;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One zone of the configuration, with its campaigns in delivery order. As MediaInfo it gives the
 * zone's values under the getters HtmlBasedAdApi reads them by.
 */
public class AdConfig implements MediaInfo {
    public final String zoneId;
    final int zoneNumber;
    final boolean defaultMute;
    final boolean allowedSkip;
    final int skippableAfterSec;
    final List<Campaign> campaigns = new ArrayList<>();

    AdConfig(JSONObject json) throws JSONException, ParseException {
        zoneId = json.getString("zone_id");
        // The same zone_id key is read again as a number; optInt gives 0 when the value is not
        // numeric, so "12" gives 12 and "z1" gives 0.
        zoneNumber = json.optInt("zone_id");
        // Missing keys default to false or 0; only zone_id and campaigns are required, and
        // getString or getJSONArray throws without them.
        defaultMute = json.optBoolean("default_mute");
        allowedSkip = json.optBoolean("allowed_skip");
        skippableAfterSec = json.optInt("skippable_after_sec");
        JSONArray array = json.getJSONArray("campaigns");
        for (int i = 0; i < array.length(); i++) {
            // If any one campaign fails to parse, the exception aborts the whole zone.
            campaigns.add(new Campaign(array.getJSONObject(i)));
        }
    }

    Iterable<Campaign> getCampaigns() {
        return campaigns;
    }

    /**
     * Linear search by id; returns null when no campaign matches.
     */
    Campaign getCampaign(int campaignId) {
        for (Campaign campaign : campaigns) {
            if (campaign.campaignId == campaignId) {
                return campaign;
            }
        }
        return null;
    }

    /** The first campaign that may be delivered now (end time, frequency cap, recency). */
    Campaign getFirstCampaign() {
        // The earliest eligible campaign in the array wins, and null means none qualifies.
        for (Campaign campaign : campaigns) {
            if (campaign.isEligible()) {
                return campaign;
            }
        }
        return null;
    }

    @Override
    public boolean isDefaultMute() {
        return defaultMute;
    }

    @Override
    public boolean isAllowedSkip() {
        return allowedSkip;
    }

    @Override
    public String getZoneId() {
        return zoneId;
    }

    @Override
    public int getZoneNumber() {
        return zoneNumber;
    }

    @Override
    public int getSkippableAfterSec() {
        return skippableAfterSec;
    }
}
