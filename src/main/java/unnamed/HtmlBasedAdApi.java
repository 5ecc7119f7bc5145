/*
 * Carries out the commands an HTML ad page sends. It builds the ad-info JSON the page starts from,
 * opens click URLs with device and tracking parameters and a checksum added, queues view logs, and
 * probes URLs for their HTTP status. Orientation and close requests go to the AdViewController.
 * Outgoing query strings get tracking values from TrackingInfo and DeliveryInfo, plus a cd
 * parameter that holds the MD5 of the query before it. Status probes are limited to hosts in the
 * campaign's accepted domains. The only changing state is the thread used for click opens, which
 * blocks a second click while the first is still running.
 */
package unnamed;

import android.net.Uri;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlBasedAdApi implements AdApi {
  private final String logTag = "HtmlBasedAdApi";
  private final AdDataSource adDataSource;
  private final MediaInfo adConfig;
  private final AdViewController webView;
  private final TrackingInfo tracking;
  private final ViewLogManager logSender;
  private final DeliveryInfo deliveryInfo;
  private final CampaignInfo adSettings;
  /**
   * Thread of the last background click open; while it is alive, further clicks are ignored.
   */
  private Thread loadThread;

  public HtmlBasedAdApi(AdViewController webView,
                        TrackingInfo tracking,
                        ViewLogManager logSender,
                        DeliveryInfo deliveryInfo,
                        AdDataSource adDataSource,
                        MediaInfo adConfig,
                        @NonNull CampaignInfo adSettings) {
    this.webView = webView;
    this.tracking = tracking;
    this.logSender = logSender;
    this.deliveryInfo = deliveryInfo;
    this.adDataSource = adDataSource;
    this.adConfig = adConfig;
    this.adSettings = adSettings;
  }

  /**
   * Adds device, app and conversion-trace parameters to the given URL or query through
   * QueryParams. On any exception the input is returned unchanged.
   */
  private String appendDeviceParams(String url) {
    try {
      QueryParams params = new QueryParams(url);
      params.put("plt", DeviceInfo.getPlatform());
      params.put("appid", DeviceInfo.getAppId());
      params.put("lang", DeviceInfo.getLanguage());
      params.put("dvbrnd", DeviceInfo.getDeviceBrand());
      params.put("dvnm", DeviceInfo.getDeviceName());
      params.put("dpw", DeviceInfo.getDisplayWidth());
      params.put("dph", DeviceInfo.getDisplayHeight());
      params.put("osv", DeviceInfo.getOsVersion());
      params.put("dpr", DeviceInfo.getDisplayPixelRatio());
      params.put("gaid", DeviceInfo.getAdvertisingId());
      params.put("nws", DeviceInfo.getNetworkType());
      params.put("sdkv", "1.1.1");
      params.put("appv", DeviceInfo.getAppVersion());
      params.put("conversion_trace_mode", adDataSource.getAdSettings().getConversionTraceMode());
      return params.toString();
    } catch (Exception ignored) { }
    return url;
  }

  @Override
  public int fetchStatusCode(@NonNull final String url) {
    // A host outside the accepted domains gets -1 and no request is made.
    if (!isAllowedHost(Uri.parse(url))) {
      return -1;
    }
    // The GET runs on the shared cached pool, but future.get below blocks the caller until it
    // ends, so the method is synchronous.
    Future<Integer> future = ThreadHelper.cachedExecutor.submit(new Callable<Integer>() {
      @Override
      public Integer call() {
        HttpURLConnection connection = null;
        try {
          connection = (HttpURLConnection) new URL(url).openConnection();
          connection.setRequestMethod("GET");
          // Only the status code is read; the response body is not consumed.
          connection.connect();

          return connection.getResponseCode();
        } catch (MalformedURLException e) {
          return -1;
        } catch (IOException e) {
          return -1;
        } finally {
          if (connection != null) {
            connection.disconnect();
          }
        }
      }
    });
    int statusCode;
    try {
      // An interruption or a failure inside the task also gives -1, the same value as a refused
      // host or an IO error, so callers cannot tell these cases apart.
      statusCode = future.get();
    } catch (InterruptedException e) {
      return -1;
    } catch (ExecutionException e) {
      return -1;
    }
    return statusCode;
  }

  /**
   * Builds the JSON the page requests with loadAdInfo: device data, conversion-query names, base
   * log ids, the click-log URL and view rules such as default mute, skip timing and forced view
   * seconds. A JSONException is logged and gives null, and the command handler then sends no
   * callback.
   */
  @Override
  public String getAdInfo() {
    try {
      JSONObject result = new JSONObject();
      JSONObject device = new JSONObject();
      device.put("plt", DeviceInfo.getPlatform());
      device.put("sdkv", "1.1.1");
      result.put("device", device);
      JSONObject conversionItems = new JSONObject();
      conversionItems.put("conversion_trace_mode", adDataSource.getAdSettings().getConversionTraceMode());
      conversionItems.put("ct_ctid_query_name", adDataSource.getAdSettings().getCtidQueryName());
      conversionItems.put("ct_amid_query_name", adDataSource.getAdSettings().getAmidQueryName());
      conversionItems.put("ct_adid_query_name", adDataSource.getAdSettings().getAdidQueryName());
      conversionItems.put("ct_cb_query_name", adDataSource.getAdSettings().getCbQueryName());
      conversionItems.put("ct_hzid_query_name", adDataSource.getAdSettings().getHzidQueryName());
      conversionItems.put("shzi", adDataSource.getAdSettings().getShzi());
      result.put("conversionItems", conversionItems);
      JSONObject baseLogItems = new JSONObject();
      baseLogItems.put("zone_id", adConfig.getZoneNumber());
      baseLogItems.put("campaign_id", adDataSource.getAdSettings().getCampaignId());
      baseLogItems.put("creative_id", adDataSource.getCreativeId());
      baseLogItems.put("ad_media_id", adDataSource.getAdSettings().getAdMediaId());
      result.put("baseLogItems", baseLogItems);
      JSONObject settings = new JSONObject();
      settings.put("log_click_url", deliveryInfo.getSettings().getLogClickUrl());
      result.put("settings",settings);
      result.put("view_completed_tracking_url", adDataSource.getViewCompletedUrl());
      result.put("ec", adDataSource.getAdSettings().getEcQueryName());
      result.put("isDefaultMute", adConfig.isDefaultMute());
      result.put("allowed_skip", adConfig.isAllowedSkip());
      result.put("skippable_after_sec", adConfig.getSkippableAfterSec());
      result.put("force_view_seconds", adDataSource.getForceViewSeconds());
      return result.toString();
    } catch (JSONException e) {
      Logger.logFull(logTag, "", "ad info load failed", e);
    }
    return null;
  }

  @Override
  public void openClickUrl(String url) {
    // A click that arrives while the previous background open is still running is dropped, not
    // queued.
    if (loadThread != null && loadThread.isAlive()) {
      return;
    }
    try {
      String query = new URL(url).getQuery();
      // getQuery() is null for a URL with no query string; it is taken as empty, so the device
      // parameters are still added.
      query = appendDeviceParams(query == null ? "" : query);
      // split keeps the text before the first question mark, and the rebuilt query replaces the
      // old one.
      url = url.split("\\?")[0] + "?" + query;
    } catch (MalformedURLException ignored) {
    }
    // If the URL cannot be parsed, it is tagged as it was given, with no device parameters.
    final String taggedUrl = String.format(
        "%s&ad_deliver_test=%s&vt=%s", url, deliveryInfo.getDeliverTest(), this.tracking.getVt());
    // cd hashes the encoded query of taggedUrl, so any parameter added to the query after this
    // line is not covered by the checksum.
    final String finalUrl = String.format(
        "%s&cd=%s", taggedUrl, Md5Util.md5(Uri.parse(taggedUrl).getEncodedQuery()));
    // With no conversion trace mode, the URL opens on the calling thread. Otherwise a new thread
    // opens it and is kept in loadThread for the check above.
    if (adSettings.getConversionTraceMode() == null || adSettings.getConversionTraceMode().equals("")) {
      webView.openUrl(finalUrl);
      return;
    }
    try {
      loadThread = new Thread(new Runnable() {
        @Override
        public void run() {
          webView.openUrl(finalUrl);
        }
      });
      loadThread.start();
    } catch (Exception ignored) {
    }
  }

  /**
   * Adds device parameters, vt and ad_deliver_test to the page's query, appends cd as the MD5 of
   * that whole query, and gives a timestamped ViewLogEntry to the ViewLogManager with the
   * retention minutes from the delivery settings.
   */
  @Override
  public void logViewEvent(String query, boolean skipped, float viewSeconds) {
    if (query != null) {
      query = String.format("%s&vt=%s&ad_deliver_test=%s", appendDeviceParams(query), tracking.getVt(),
          deliveryInfo.getDeliverTest());
    }
    query = String.format("%s&cd=%s", query, Md5Util.md5(query));
    ViewLogEntry logEntry = new ViewLogEntry(adConfig.getZoneId(),
        String.valueOf(adDataSource.getCampaignId()),
        String.valueOf(adDataSource.getCreativeId()), String.valueOf(viewSeconds), skipped,
        tracking.getVt(), query, false, Calendar.getInstance().getTime());
    boolean isSent = logSender.addLog(logEntry, deliveryInfo.getSettings().getViewLogRetentionMin());
    if (isSent) {
      // The tracker is told only when addLog returns true. The seconds are truncated, so 4.9
      // becomes 4, and the count passed is 1.
      AdTracker.trackView((int) viewSeconds, skipped, 1, adConfig.getZoneId());
    }
  }

  @Override
  public void setOrientation(Orientation orientation) {
    webView.setOrientation(orientation);
  }

  /**
   * true shows the end card and false closes the view.
   */
  @Override
  public void closeAd(boolean showEndCard) {
    if (showEndCard) {
      webView.showEndCard();
    } else {
      webView.close();
    }
  }

  /**
   * A case-insensitive host check: a host passes when it equals an accepted domain or ends with a
   * dot followed by one. With example.com accepted, ads.example.com passes and badexample.com does
   * not. A URI with no host, or an empty list of domains, gives false.
   */
  public boolean isAllowedHost(@NonNull Uri uri) {
    String host = uri.getHost();
    if (host == null) {
      return false;
    }
    host = host.toLowerCase(Locale.ROOT);
    boolean isAllowed = false;
    for (String allowedHost : adSettings.getAcceptedDomains()) {
      String allowed = allowedHost.toLowerCase(Locale.ROOT);
      if (host.equals(allowed) || host.endsWith("." + allowed)) {
        isAllowed = true;
        break;
      }
    }
    return isAllowed;
  }
}
