package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

@SuppressLint("ViewConstructor")
public class HtmlAdWebView extends WebView {
  private final WebViewCommandHandler commandHandler;

  public HtmlAdWebView(Context context, AdApi api, HtmlLoader htmlLoader) {
    // Uses the default handler, which forwards page commands to the given AdApi.
    this(context, new HtmlWebViewCommandHandler(api), htmlLoader);
  }

  @SuppressLint("SetJavaScriptEnabled")
  public HtmlAdWebView(Context context, WebViewCommandHandler commandHandler, HtmlLoader htmlLoader) {
    super(context);
    this.commandHandler = commandHandler;

    setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onConsoleMessage(ConsoleMessage cm) {
        Log.d("CONSOLE", cm.message());
        // Returning true marks the message as handled, so this debug log is the only place it
        // appears.
        return true;
      }
    });

    setWebViewClient(new WebViewClient() {
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // WebResourceError.getDescription exists only from API 23, so older devices log nothing
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Logger.logThrowable("HtmlBasedAdWebView", "Error: " + error.getDescription().toString(), null);
        }
      }

      @Override
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Nullable
      public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Logger.logThrowable("HtmlBasedAdWebView", "request: " + request.getUrl(), null);
        // Null lets the WebView load file URLs normally. Any other scheme gets an empty response
        // with no type, encoding or body, which the WebView uses instead of fetching the resource.
        return request.getUrl().getScheme().equals("file")
            ? null
            : new WebResourceResponse(null, null, null);
      }

      @Override
      @TargetApi(Build.VERSION_CODES.KITKAT)
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logThrowable("HtmlBasedAdWebView", "call url: " + url, null);
        // Returning false leaves ordinary URLs for the WebView to handle itself.
        if (!url.startsWith("native://")) {
          return false;
        }

        // The handler's result tells the WebView whether to skip the URL; the default handler
        // returns true in every case.
        return HtmlAdWebView.this.commandHandler.handleUrl(new WebViewJsBridge(view), url);
      }
    });
    getSettings().setJavaScriptEnabled(true);

    htmlLoader.loadHtml(new HtmlLoadCallback() {
      @Override
      public void onHtmlReady(final String url) {
        // post runs the load on the view's UI thread, whatever thread reported the page as ready.
        post(new Runnable() {
          @Override
          public void run() {
            loadUrl(url);
          }
        });
      }

      // The cast below requires the view to have been built with an Activity as its context.
      @Override
      public void onHtmlFailed() {
        // As when a video fails: the error is reported and the ad closes.
        AdTracker.trackError(AdErrorType.VIDEO, null);
        ((Activity) getContext()).finish();
      }
    });
  }
}
