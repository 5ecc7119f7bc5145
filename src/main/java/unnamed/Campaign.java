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
    public final int frequencyCap;
    public final int recencyMinutes;
    public final Creative[] creatives;
    public final String urlScheme;
    public final String applicationId;
    public final String appId;
    /**
     * dbName and dbVersion must be assigned before any eligibility check, because the view-log
     * lookups use them.
     */
    public String dbName;
    public int dbVersion;
    final String conversionTraceMode;

    final String ecQueryName;
    final String ctidQueryName;
    final String amidQueryName;
    final String adidQueryName;
    final String cbQueryName;
    final String hzidQueryName;
    final String shzi;

    final String adMediaId;

    final String[] acceptedDomains;

    public Campaign(JSONObject jSONObject) throws ParseException, JSONException {
        this.campaignId = jSONObject.getInt("campaign_id");
        this.dailyBudgetRemaining = jSONObject.getDouble("daily_budget_remaining");
        String optString = jSONObject.optString("deliver_end_time");
        // A literal "null" string is treated like a missing value, leaving no end time.
        if (optString == null || TextUtils.isEmpty(optString) || optString.equals("") || optString.equals("null")) {
            this.deliverEndTime = null;
        } else {
            this.deliverEndTime = IsoDateParser.parseIso(optString);
        }
        int i = 0;
        int frequency = 0;
        try {
            // A missing or non-integer "frequency" leaves 0, which disables the cap.
            frequency = jSONObject.getInt("frequency");
        } catch (JSONException unused) {
        }
        this.frequencyCap = frequency;
        double d = 0.0d;
        try {
            double d2 = jSONObject.getDouble("recency");
            d = d2;
        } catch (JSONException unused) {
        }
        // Recency is truncated to whole minutes, so 2.7 becomes 2. A missing value leaves 0, which
        // disables the check.
        this.recencyMinutes = (int) d;
        JSONArray jSONArray = jSONObject.getJSONArray("creatives");
        this.creatives = new Creative[jSONArray.length()];
        int i2 = 0;
        while (i2 < this.creatives.length) {
            // Each creative is built with a reference to this campaign, before the remaining
            // fields below are assigned.
            this.creatives[i2] = new Creative(jSONArray.getJSONObject(i2), this);
            i2++;
        }
        this.urlScheme = jSONObject.optString("url_scheme");
        this.applicationId = jSONObject.optString("application_id");
        this.appId = jSONObject.optString("app_id");
        this.conversionTraceMode = jSONObject.optString("conversion_trace_mode");
        this.ecQueryName = jSONObject.optString("ec");
        this.ctidQueryName = jSONObject.optString("ct_ctid_query_name");
        this.amidQueryName = jSONObject.optString("ct_amid_query_name");
        this.adidQueryName = jSONObject.optString("ct_adid_query_name");
        this.cbQueryName = jSONObject.optString("ct_cb_query_name");
        this.hzidQueryName = jSONObject.optString("ct_hzid_query_name");
        this.shzi = jSONObject.optString("shzi");
        this.adMediaId = jSONObject.optString("ad_media_id");
        JSONArray jSONArray2 = null;
        try {
            jSONArray2 = jSONObject.getJSONArray("accepted_domains");
        } catch (Exception unused2) {
        }
        // A missing or malformed "accepted_domains" yields an empty array, never null.
        this.acceptedDomains = jSONArray2 == null ? new String[0] : new String[jSONArray2.length()];
        while (i < this.acceptedDomains.length) {
            this.acceptedDomains[i] = jSONArray2.getString(i);
            i++;
        }
    }

    private boolean isBeforeEndTime() {
        // The end time is exclusive. Delivery stops once the current time reaches it.
        return this.deliverEndTime == null || Calendar.getInstance().compareTo(this.deliverEndTime) < 0;
    }

    private boolean isWithinFrequencyCap() {
        if (this.frequencyCap == 0) {
            return true;
        }
        // Count views within the last 24 hours
        Calendar instance = Calendar.getInstance();
        // Field 12 is Calendar.MINUTE.
        instance.add(12, -1440);
        // Uses a strict comparison. With a cap of 3, a third logged view makes the campaign
        // ineligible.
        return ViewLogManager.getInstance(this.dbName, this.dbVersion).countPending(instance.getTime(), String.valueOf(this.campaignId)) < this.frequencyCap;
    }

    private boolean isWithinRecency() {
        if (this.recencyMinutes == 0) {
            return true;
        }
        Calendar instance = Calendar.getInstance();
        // Looks back recencyMinutes from now, so 30 checks the last half hour.
        instance.add(12, -this.recencyMinutes);
        return ViewLogManager.getInstance(this.dbName, this.dbVersion).canViewAgain(instance.getTime(), String.valueOf(this.campaignId));
    }

    @Override
    public int getCampaignId() {
        return this.campaignId;
    }

    @Override
    public String getAdMediaId() {
        return adMediaId;
    }

    public Creative getFirstCreative() {
        // Returns null both when the campaign is ineligible and when it has no creatives.
        if (!isEligible()) {
            return null;
        }
        Creative[] creatives = this.getCreatives();
        if (creatives.length == 0) {
            return null;
        }
        return creatives[0];
    }

    /**
     * Checks run in cost order. The end-time check needs no database, so it runs before the two
     * view-log queries.
     */
    public boolean isEligible() {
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
