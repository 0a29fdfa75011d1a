/*
 * Connects a WebView hosting the web player to the native side. When a page finishes, it injects a
 * script that records license details through a native bridge, registers the player plugins and
 * splices in the event-handler registration script, then notifies each page-finished listener, the
 * analytics handler among them. Requests are served from bundled assets where the asset loader
 * matches, every requested URL is logged, and any navigation the page attempts is handed to an
 * external link handler instead of loading in the view.
 */
package com.longtailvideo.jwplayer.webview;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.webkit.WebViewAssetLoader;

import com.jwplayer.pub.api.events.listeners.ExternalLinkHandler;
import com.longtailvideo.jwplayer.analytics.AnalyticsEventHandler;
import com.longtailvideo.jwplayer.core.links.ExternalLinkOpener;
import com.longtailvideo.jwplayer.utils.UrlRequestLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public final class PlayerWebViewClient
  extends WebViewClient
{
  private final Context context;
  private final WebViewAssetLoader assetLoader;
  public ExternalLinkHandler externalLinkHandler;
  private final CopyOnWriteArraySet<PageFinishedListener> pageFinishedListeners;
  private HashSet<String> urls;
  private String registerEventHandlersCommand;
  
  public PlayerWebViewClient(Context context, WebViewAssetLoader webViewAssetLoader, AnalyticsEventHandler analyticsEventHandler, String registerEventHandlersCommand)
  {
    urls = new HashSet<>();
    this.context = context;
    assetLoader = webViewAssetLoader;
    pageFinishedListeners = new CopyOnWriteArraySet<>();
    pageFinishedListeners.add(analyticsEventHandler);
    this.registerEventHandlersCommand = registerEventHandlersCommand;
  }
  
  // Checks the license key, stores its details and registers the player plugins.
  @Override
  public final void onPageFinished(WebView view, String url)
  {
    // The script reads the edition, token and expiration of the page's key, and replaces the key
    // with 'INVALID_KEY' when the edition is one of the three listed; expiration reaches the
    // bridge as epoch milliseconds, or -1 when absent. registerEventHandlersCommand fills the %s
    // inside the internal plugin function, where playerInstance has just been replaced by the
    // internal player API, and the null callback discards the script's result.
    view.evaluateJavascript(String.format("var licenseInfo = {};licenseInfo.key = new jwplayer.utils.key(jwplayer.key);licenseInfo.edition = licenseInfo.key.edition();if (['free','premium','platinum'].indexOf(licenseInfo.edition) !== -1){   jwplayer.key = 'INVALID_KEY';}licenseInfo.token = licenseInfo.key.token();licenseInfo.expiration = licenseInfo.key.expiration();licenseInfo.expiration = licenseInfo.expiration == null ? -1 : licenseInfo.expiration.getTime();InitializationHandler.storeKeyInformation(licenseInfo.edition, licenseInfo.token, licenseInfo.expiration);InitializationHandler.storeWebplayerVersion(jwplayer.version);var playerInstance = jwplayer(\"container\");Object.assign(RelatedPluginSDK.prototype, playerInstance.Events);playerInstance.registerPlugin('related', '8.0', RelatedPluginSDK);playerInstance.registerPlugin('internal', '8.0', function(internalPlayerApi) {    playerInstance = internalPlayerApi;  %s });var sharingPlugin = null;var relatedPlugin = null;", new Object[] { registerEventHandlersCommand }), null);
    Iterator<PageFinishedListener> iterator = pageFinishedListeners.iterator();
    while (iterator.hasNext())
    {
      PageFinishedListener listener = iterator.next();
      // Null entries are skipped, and iteration runs over a snapshot of the copy-on-write set.
      if (listener != null) {
        listener.onPageLoaded(view);
      }
    }
  }
  
  @Override
  public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request)
  {
    // The URL is logged whether or not an asset matches, and unmatched requests fall back to the
    // default WebView handling.
    WebResourceResponse response = assetLoader.shouldInterceptRequest(request.getUrl());
    UrlRequestLogger.onUrlRequest(request.getUrl().toString());
    if (response != null) {
      return response;
    }
    return super.shouldInterceptRequest(view, request);
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url)
  {
    // The default opener is created on first use only when no handler was assigned; returning true
    // stops the WebView from loading any URL itself.
    if (externalLinkHandler == null) {
      externalLinkHandler = new ExternalLinkOpener(context);
    }
    externalLinkHandler.openWindow(url);
    return true;
  }
  
  public interface PageFinishedListener
  {
    void onPageLoaded(WebView view);
  }
}
