package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import jp.obvanex.sdk.android.AdFullscreenActivity;

/**
 * The SDK's entry point. initialize fetches the media's configuration and caches its creatives;
 * loadAd shows a zone's ad in AdFullscreenActivity, or reports why it cannot.
 */
public class AdSdk {
    public static Tracker tracker;
    /** The configuration; null until initialize has fetched one. */
    public static AdHolder holder;
    /** The zone and creative being shown. */
    public static AdConfig zone;
    public static Creative creative;

    /**
     * Works on a background thread; the Tracker hears onInitialized once the configuration is
     * fetched and the creatives are cached, or onError if the fetch fails.
     */
    public static void initialize(Activity activity, final String mediaId, final Tracker tracker) {
        // The application context is stored first, so that loadAd can later start the ad activity
        // without an activity.
        AppContext.init(activity.getApplicationContext());
        AdSdk.tracker = tracker;
        ThreadHelper.cachedExecutor.execute(() -> {
            // A null result leaves holder unchanged, and no onInitialized is sent from here.
            AdHolder prepared = VideoCache.prepareAd(mediaId, Utils.testing);
            if (prepared != null) {
                // The cache is trimmed before holder is published, so loadAd never sees an
                // untrimmed cache.
                VideoCache.trimIfOversized(prepared);
                holder = prepared;
                ThreadHelper.mainHandler.post(tracker::onInitialized);
            }
        });
    }

    /**
     * Shows the zone's first deliverable creative. With none cached, the Tracker hears
     * AD_STOCK_OUT (and the campaign's creative is fetched again for a later show).
     */
    public static void loadAd(final String zoneId) {
        // Lookups and the launch always run on the main thread, whatever thread calls loadAd.
        ThreadHelper.mainHandler.post(() -> {
            AdConfig config = holder == null ? null : holder.zones.get(zoneId);
            Campaign campaign = config == null ? null : config.getFirstCampaign();
            Creative first = campaign == null ? null : campaign.getFirstCreative();
            // A missing zone, no eligible campaign, no creative or an unready creative all end as
            // AD_STOCK_OUT.
            if (first == null || !first.isReady()) {
                if (first != null) {
                    VideoCache.retryLoad(holder, campaign.campaignId, 10);
                }
                AdTracker.trackError(AdErrorType.AD_STOCK_OUT, zoneId);
                return;
            }
            // AdFullscreenActivity.onCreate reads these statics, so they must be set before
            // startActivity.
            zone = config;
            creative = first;
            Context context = AppContext.getContext();
            // NEW_TASK is required because this is the application context, not an activity.
            context.startActivity(new Intent(context, AdFullscreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    /**
     * Keeps a view of the shown video in the view log (uploaded, and read by the frequency and
     * recency checks), as the page of an HTML creative does through sendViewLog.
     */
    public static void logView(String vt, int viewSeconds, boolean skipped) {
        String campaignId = String.valueOf(creative.campaign.campaignId);
        String query = "zone_id=" + zone.zoneId + "&campaign_id=" + campaignId + "&creative_id=" + creative.creativeId
                + "&view_completed=" + !skipped + "&view_time=" + viewSeconds + "&vt=" + vt;
        // cd is the MD5 of the query built so far and is appended last. A completed view sends
        // view_completed=true.
        query += "&cd=" + Md5Util.md5(query);
        ViewLogManager.getInstance(holder.settings.viewLogUrl, holder.settings.viewLogPeriod).addLog(new ViewLogEntry(zone.zoneId,
                campaignId, String.valueOf(creative.creativeId), String.valueOf(viewSeconds), skipped, vt, query, false,
                Calendar.getInstance().getTime()), holder.settings.viewLogRetentionMin);
    }
}
