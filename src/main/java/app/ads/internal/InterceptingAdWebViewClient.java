/*
 * Web view client that routes each URL-form resource request through the inherited
 * interceptRequest, with null as the third argument. The constructor only forwards the web view,
 * guard and click-through flag to BaseAdWebViewClient.
 */
package app.ads.internal;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

@AdInternal
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class InterceptingAdWebViewClient extends BaseAdWebViewClient {
  public InterceptingAdWebViewClient(
          AdWebView webView, ClickGuard guard, boolean userClickThrough) {
    super(webView, guard, userClickThrough);
  }

  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
    return interceptRequest(webView, url, null);
  }
}
