/*
 * Lets native code answer JavaScript requests by calling a native_callback function inside a
 * WebView.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

final class WebViewJsBridge implements JsBridge {

    private final WebView webView;

    WebViewJsBridge(WebView webView) {
        this.webView = webView;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void invokeCallback(String id, String result) {
        // evaluateJavascript needs API 19. id and result are inserted as raw script text, so each
        // must already be a valid JavaScript literal, and the evaluation result is discarded.
        this.webView.evaluateJavascript(String.format("javascript:native_callback(%s,%s);", id, result), null);
    }
}
