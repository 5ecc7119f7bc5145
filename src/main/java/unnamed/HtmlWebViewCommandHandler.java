package unnamed;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

class HtmlWebViewCommandHandler implements WebViewCommandHandler {
  private final String logTag = "HtmlBasedWebViewCommandHandler";
  private final AdApi adApi;

  HtmlWebViewCommandHandler(AdApi adController) {
    adApi = adController;
  }

  /**
   * Every return in this method gives true, so the WebView never loads a native URL itself, even
   * when its arguments are bad.
   */
  @Override public boolean handleUrl(@NonNull JsBridge view, @NonNull String url) {
    Uri uri = Uri.parse(url);
    String methodName = uri.getHost();
    JSONObject params;
    try {
      String lastPathSegment = uri.getLastPathSegment();
      // An empty last segment gives null params, and the URL is then dropped; text that is not
      // valid JSON is logged and dropped.
      params = TextUtils.isEmpty(lastPathSegment) ? null : new JSONObject(lastPathSegment);
    } catch (Exception e) {
      Logger.logFull(logTag,"","args parse failed",e);
      return true;
    }
    if (params == null) {
      return true;
    }
    String callbackId = null;
    try {
      // A missing __callbackId leaves the value null, and null is still passed to invokeCallback.
      callbackId = params.getString("__callbackId");
    } catch (JSONException e) {
    }

    // A command name not listed here does nothing.
    switch (methodName) {
      case "loadAdInfo":
        String adInfo = adApi.getAdInfo();
        if (adInfo == null) {
          return true;
        }
        view.invokeCallback(callbackId, adInfo);
        break;

      case "openClickUrl": {
        String clickUrl;
        try {
          clickUrl = params.getString("url");
        } catch (JSONException e) {
          Logger.logFull(logTag, "", "openClickUrl", e);
          break;
        }
        adApi.openClickUrl(clickUrl);
        break;
      }

      case "sendViewLog": {
        String queryString;
        try {
          queryString = params.getString("queryString");
        } catch (JSONException e) {
          Logger.logFull(logTag, "", "sendViewLog", e);
          break;
        }
        QueryParams queryParams = new QueryParams(queryString);
        boolean viewTimeout;
        float viewDuration;
        try {
          // view_completed=false means the view ended early, and that value is passed to
          // logViewEvent as its skipped flag. For view_completed=false&view_time=3.5 the call is
          // logViewEvent(query, true, 3.5). If either key is missing, QueryParams throws
          // NoSuchElementException and no log is sent.
          viewTimeout = !queryParams.getBoolean("view_completed");
          viewDuration = queryParams.getFloat("view_time");
        } catch (NoSuchElementException e) {
          Logger.logFull(logTag, "", "sendViewLog", e);
          break;
        }
        adApi.logViewEvent(queryString, viewTimeout, viewDuration);
        break;
      }

      case "requestOrientation": {
        int orientationCode;
        try {
          orientationCode = params.getInt("orientation");
        } catch (JSONException e) {
          Logger.logFull(logTag, "", "requestOrientation", e);
          break;
        }
        adApi.setOrientation(Orientation.fromCode(orientationCode));
        break;
      }

      case "sendRequest": {
        String requestUrl;
        try {
          requestUrl = params.getString("url");
        } catch (JSONException e) {
          Logger.logFull(logTag, "", "sendRequest", e);
          break;
        }
        // fetchStatusCode blocks until its request ends, and the status code, or -1, goes back to
        // the page as a string.
        final int statusCode = adApi.fetchStatusCode(requestUrl);
        view.invokeCallback(callbackId, String.valueOf(statusCode));
        break;
      }

      case "closeAd":
        boolean showEndCard;
        try {
          showEndCard = params.getBoolean("showEndCard");
        } catch (JSONException e) {
          Logger.logFull(logTag, "", "closeAd", e);
          break;
        }
        // true shows the end card and false closes the ad.
        adApi.closeAd(showEndCard);
        break;
    }
    return true;
  }
}
