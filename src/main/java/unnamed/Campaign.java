/*
 * Builds an ad campaign from a server JSON object and decides whether it may be shown now. The
 * constructor parses every field once and builds one Creative per entry, passing this campaign as
 * its parent. All fields are final except the two view-log settings. isEligible chains three
 * checks: end time, a 24-hour frequency cap and a recency window, the last two asking
 * ViewLogManager about past views of this campaign id. getFirstCreative and hasVideoCreative run
 * that check first, so they return nothing for an ineligible campaign.
 */
package unnamed;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Campaign implements Serializable, CampaignInfo {
    public final int campaignId;
    public final double dailyBudgetRemaining;
    public final Calendar deliverEndTime;
    /**
     * Maximum views in any 24 hours; 0, which is also the value when the key is missing or
     * unparseable, means no cap.
     */
    public final int frequencyCap;
    /**
     * Minimum minutes between views; 0 means no recency limit.
     */
    public final int recencyMinutes;
    public final Creative[] creatives;
    public final String urlScheme;
    public final String applicationId;
    public final String appId;
    /**
     * viewLogUrl and viewLogPeriod must be assigned before any eligibility check, because the
     * view-log lookups use them.
     */
    public String viewLogUrl;
    public int viewLogPeriod;
    final String conversionTraceMode;

    /**
     * Each query-name field and shzi come from optString, so a missing key yields an empty string,
     * never null.
     */
    final String ecQueryName;
    final String ctidQueryName;
    final String amidQueryName;
    final String adidQueryName;
    final String cbQueryName;
    final String hzidQueryName;
    final String shzi;

    final String adMediaId;

    /**
     * Never null: it is empty when accepted_domains is absent or unreadable.
     */
    final String[] acceptedDomains;

    /**
     * Throws JSONException when campaign_id, daily_budget_remaining or creatives is missing, and
     * may throw ParseException from the end-time parse.
     */
    public Campaign(JSONObject json) throws ParseException, JSONException {
        this.campaignId = json.getInt("campaign_id");
        this.dailyBudgetRemaining = json.getDouble("daily_budget_remaining");
        String endTime = json.optString("deliver_end_time");
        // optString returns an empty string for a missing key and the text null for a JSON null,
        // so both mean no end time.
        if (endTime == null || TextUtils.isEmpty(endTime) || endTime.equals("") || endTime.equals("null")) {
            this.deliverEndTime = null;
        } else {
            this.deliverEndTime = IsoDateParser.parseIso(endTime);
        }
        int i = 0;
        int frequency = 0;
        try {
            // A missing or unparseable frequency leaves 0, which disables the cap.
            frequency = json.getInt("frequency");
        } catch (JSONException unused) {
        }
        this.frequencyCap = frequency;
        double recency = 0.0d;
        try {
            recency = json.getDouble("recency");
        } catch (JSONException unused) {
        }
        // Fractional recency is truncated: 90.7 becomes 90 minutes.
        this.recencyMinutes = (int) recency;
        JSONArray creativeArray = json.getJSONArray("creatives");
        this.creatives = new Creative[creativeArray.length()];
        int i2 = 0;
        while (i2 < this.creatives.length) {
            // Each Creative receives this campaign while it is still being constructed.
            this.creatives[i2] = new Creative(creativeArray.getJSONObject(i2), this);
            i2++;
        }
        this.urlScheme = json.optString("url_scheme");
        this.applicationId = json.optString("application_id");
        this.appId = json.optString("app_id");
        this.conversionTraceMode = json.optString("conversion_trace_mode");
        this.ecQueryName = json.optString("ec");
        this.ctidQueryName = json.optString("ct_ctid_query_name");
        this.amidQueryName = json.optString("ct_amid_query_name");
        this.adidQueryName = json.optString("ct_adid_query_name");
        this.cbQueryName = json.optString("ct_cb_query_name");
        this.hzidQueryName = json.optString("ct_hzid_query_name");
        this.shzi = json.optString("shzi");
        this.adMediaId = json.optString("ad_media_id");
        JSONArray domainArray = null;
        try {
            // Any exception here, including a missing key, leaves the array null and gives zero
            // domains.
            domainArray = json.getJSONArray("accepted_domains");
        } catch (Exception unused2) {
        }
        this.acceptedDomains = domainArray == null ? new String[0] : new String[domainArray.length()];
        // i was set to 0 above and is used only by this loop.
        while (i < this.acceptedDomains.length) {
            this.acceptedDomains[i] = domainArray.getString(i);
            i++;
        }
    }

    private boolean isBeforeEndTime() {
        // Strict comparison: at the exact end instant the campaign is already over; a null end
        // time never expires.
        return this.deliverEndTime == null || Calendar.getInstance().compareTo(this.deliverEndTime) < 0;
    }

    private boolean isWithinFrequencyCap() {
        if (this.frequencyCap == 0) {
            return true;
        }
        // Count views within the last 24 hours
        Calendar instance = Calendar.getInstance();
        // Example: with a cap of 3, two views in the window pass and three fail.
        instance.add(Calendar.MINUTE, -1440);
        return ViewLogManager.getInstance(this.viewLogUrl, this.viewLogPeriod).countViewsSince(instance.getTime(), String.valueOf(this.campaignId)) < this.frequencyCap;
    }

    private boolean isWithinRecency() {
        if (this.recencyMinutes == 0) {
            return true;
        }
        Calendar instance = Calendar.getInstance();
        // Example: with 30 minutes at 12:00, the cutoff passed to canViewAgain is 11:30.
        instance.add(Calendar.MINUTE, -this.recencyMinutes);
        return ViewLogManager.getInstance(this.viewLogUrl, this.viewLogPeriod).canViewAgain(instance.getTime(), String.valueOf(this.campaignId));
    }

    @Override
    public int getCampaignId() {
        return this.campaignId;
    }

    @Override
    public String getAdMediaId() {
        return adMediaId;
    }

    /**
     * Returns null both when the campaign is ineligible and when it has no creatives.
     */
    public Creative getFirstCreative() {
        if (!isEligible()) {
            return null;
        }
        Creative[] creatives = this.getCreatives();
        if (creatives.length == 0) {
            return null;
        }
        return creatives[0];
    }

    public boolean isEligible() {
        // The end-time check needs no view-log lookup, and each later check runs only if the
        // earlier ones pass.
        if (!isBeforeEndTime()) {
            return false;
        }
        if (!isWithinFrequencyCap()) {
            return false;
        }
        if (!isWithinRecency()) {
            return false;
        }
        return true;
    }

    @Override
    public String[] getAcceptedDomains() {
        // Returns the internal array itself, so changes made by callers affect this campaign.
        return this.acceptedDomains;
    }

    public Creative[] getCreatives() {
        return this.creatives;
    }

    @Override
    public String getConversionTraceMode() {
        return this.conversionTraceMode;
    }

    public boolean hasVideoCreative() {
        // Goes through getFirstCreative, so this also runs the eligibility checks and their
        // view-log lookups.
        Creative firstCreative = getFirstCreative();
        return firstCreative != null && firstCreative.isVideo();
    }

    @Override
    public String getCtidQueryName() {
        return this.ctidQueryName;
    }

    @Override
    public String getAmidQueryName() {
        return this.amidQueryName;
    }

    @Override
    public String getAdidQueryName() {
        return this.adidQueryName;
    }

    @Override
    public String getCbQueryName() {
        return this.cbQueryName;
    }

    @Override
    public String getHzidQueryName() {
        return hzidQueryName;
    }

    @Override
    public String getShzi() {
        return this.shzi;
    }

    @Override
    public String getEcQueryName() {
        return this.ecQueryName;
    }

    @Override
    public String getAppId() {
        return this.appId;
    }
}
