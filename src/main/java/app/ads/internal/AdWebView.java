/*
 * Declares the single type that ad code uses to drive an ad-hosting web view. It combines eleven
 * interfaces with its own members for loading content, JavaScript listeners and messages,
 * overlays, visibility, muting, lifecycle and cleanup. Members marked @Override restate a method
 * that one of the extended interfaces already declares. As an interface it imposes no call order;
 * any ordering between attach, load, pause and destroy calls is left to implementations.
 */
package app.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.dynamic.Wrapped;

import com.google.android.gms.ads.internal.overlay.zzd;
import com.google.android.gms.ads.internal.zza;
import com.google.android.gms.ads.internal.zzj;
import com.google.android.gms.internal.ads.zzbaj;

import javax.annotation.ParametersAreNonnullByDefault;

@AdInternal
@ParametersAreNonnullByDefault
public interface AdWebView
    extends zzj,
        JsMessageTarget,
        JsCallTarget,
        VideoHost,
        AdWebViewState,
        ActivityProvider,
        ConfigProvider,
        SettingsHolder,
        ViewProvider,
        MediaHost,
        LifecycleTarget {
  boolean isInitialized();

  void recordImpression();

  void refreshAd();

  void notifyVisible();

  void prepareForReuse();

  boolean isLoaded();

  boolean isExpanded();

  AdLayer getAdLayer();

  @Override
  zzbaj getAdConfig();

  void attachContext(Context context);

  void setAdOverlay(zzd overlay);

  void attachWrapper(Wrapped objectWrapper);

  void setAdClickHandler(ClickHandler handler);

  void setAdLayer(AdLayer layer);

  void setInterceptor(RequestInterceptor interceptor);

  @Override
  void setWebViewSettings(WebViewSettings settings);

  /**
   * The lower-bounded wildcard lets a listener typed for AdWebView or any supertype of it be
   * registered. removeJavascriptListener takes the same parameter types, so a listener passed here
   * can be handed back there.
   */
  void addJavascriptListener(String event, JsListener<? super AdWebView> listener);

  /**
   * Unlike addJavascriptListener, the listener arrives inside an OnceJsListenerWrapper instead of
   * bare.
   */
  void addJavascriptListenerOnce(String event, OnceJsListenerWrapper<JsListener<? super AdWebView>> wrapped);

  @Override
  void addJavascriptInterface(String name, JsBridge jsBridge);

  void sendMessage(String receiver, String event, String data);

  void setInAppOverlay(boolean visible);

  boolean handleVisibility(boolean useParentHidden, int parentVisibility);

  @Override
  Activity getActivity();

  void setAdVisibility(int visibility);

  /**
   * Pairs with getExpandedOverlay, kept apart from the overlay set through setAdOverlay although
   * both use the zzd type.
   */
  void setExpandedOverlay(zzd overlay);

  void removeJavascriptListener(String event, JsListener<? super AdWebView> listener);

  void setInteractionEnabled(boolean enabled);

  @Override
  WebViewSettings getWebViewSettings();

  void setOverlayVisible(boolean visible);

  void setMuted(boolean shouldBeMuted);

  @Override
  boolean isVisible();

  void destroy();

  @Override
  AdMediaController getMediaController();

  @Override
  ContentLoader getLoader();

  void setHidden(boolean isHidden);

  @Override
  RequestInterceptor getInterceptor();

  @Override
  Context getContext();

  /**
   * getHeight, getLayoutParams, getLocationOnScreen, getParent, getWidth and measure share the
   * signatures of the android.view.View methods of those names, so a View subclass implementing
   * this interface already satisfies them.
   */
  int getHeight();

  ViewGroup.LayoutParams getLayoutParams();

  void getLocationOnScreen(int[] location);

  ViewParent getParent();

  @Override
  View getView();

  /**
   * Typed as WebView, unlike getView, which returns a plain View.
   */
  WebView getWebView();

  int getWidth();

  StatsProvider getStatsProvider();

  Wrapped getObjectWrapper();

  Context getOriginalContext();

  /**
   * loadData, loadDataWithBaseURL, loadUrl and the WebViewClient and WebChromeClient setters match
   * android.webkit.WebView's own signatures in the same way.
   */
  void loadData(String data, String mimeType, String encoding);

  void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

  void loadUrl(String url);

  String getAdUrl();

  void measure(int widthMeasureSpec, int heightMeasureSpec);

  WebViewClient getAdWebViewClient();

  boolean isPaused();

  void onPause();

  void onResume();

  @Override
  zza getAdInfo();

  zzd getAdOverlay();

  @Override
  void setBackgroundColor(int color);

  void setOnClickListener(View.OnClickListener listener);

  void setOnTouchListener(View.OnTouchListener listener);

  void setRequestedOrientation(int requestedOrientation);

  void setWebChromeClient(WebChromeClient client);

  void setWebViewClient(WebViewClient client);

  boolean hasOverlay();

  void clearCache();

  void hideAdOverlay();

  zzd getExpandedOverlay();

  void resetWebView();

  void releaseResources();
}
