/*
 * Bridges the web player's JavaScript to the native IMA SDK. The constructor registers this object
 * as a JavaScript interface named "ImaNativePlugin", and every bridge method except setCues posts
 * its work onto the UI handler. init must run first, because it builds the SDK settings, a
 * JwVideoAdPlayer and the AdsSession. Until init has run, ad requests and playback controls see a
 * null session and do nothing. The session's ad handler is kept in currentHandler so the shared
 * error listener can forward errors to it. destroy tears down the controller, ad view, session and
 * ad player in that order.
 */
package com.jwplayer.ima;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.api.json.helpers.AdBreakJsonHelper;
import com.jwplayer.api.json.helpers.ImaSdkSettingsJsonHelper;
import com.jwplayer.ima.factories.EntitlementCheckerFactory;
import com.jwplayer.ima.factories.ImaControllerFactory;
import com.jwplayer.ima.factories.ImaVideoPlayerFactory;
import com.jwplayer.ima.factories.ProgressFactory;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.media.utils.ProtocolRelativeUrlUtil;
import com.jwplayer.media.utils.SurfaceManager;
import com.jwplayer.pub.api.configuration.ads.ima.AdvertisingWithImaConfig;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.markers.CueMarker;
import com.longtailvideo.jwplayer.ads.AdsEventHandler;
import com.longtailvideo.jwplayer.core.JsExecutor;
import com.longtailvideo.jwplayer.core.PlayerStateHandler;
import com.longtailvideo.jwplayer.core.WebPlayer;
import com.longtailvideo.jwplayer.core.events.dispatchers.InternalEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.AdvertisingEventType;
import com.longtailvideo.jwplayer.core.events.types.ViewabilityEventType;
import com.longtailvideo.jwplayer.player.ExoPlayerController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public final class ImaNativePlugin {
    private final Context context;
    private final Handler uiHandler;

    final JsExecutor jsExecutor;

    private final ViewGroup adUiContainer;
    private final ContentProgressProvider contentProgressProvider;
    private final AdViewHolder adViewHolder;
    private final ExoPlayerController mediaPlayerController;
    private final WebPlayer webPlayer;
    private final PlayerStateHandler playerStateHandler;
    private final InternalEventDispatcher<ViewabilityEventType> viewabilityDispatcher;
    private final InternalEventDispatcher<AdvertisingEventType> advertisingDispatcher;
    private final LifecycleEventDispatcher lifecycleDispatcher;
    private final AdBreakJsonHelper adBreakJsonHelper;
    private final ImaSdkFactory sdkFactory;
    private final ImaControllerFactory imaControllerFactory;
    private final ImaVideoPlayerFactory imaVideoPlayerFactory;
    private final ImaSdkSettingsJsonHelper imaSdkSettingsJsonHelper;
    private AdErrorEvent.AdErrorListener adErrorListener;
    private JwVideoAdPlayer videoAdPlayer;
    private AdsSession adsSession;
    /**
     * This field is updated only by requestAds. The error listener reads it, so errors are
     * forwarded only to the handler of the last requestAds call.
     */
    ImaAdHandler currentHandler;
    ImaSdkSettings sdkSettings;
    private SurfaceManager surfaceManager;
    private AdsEventHandler adsEventHandler;

    public ImaNativePlugin(Context context, LifecycleEventDispatcher lifecycleDispatcher, final WebView webView, Handler handler, JsExecutor jsExecutor, ViewGroup adUiContainer, ContentProgressProvider contentProgressProvider, AdViewHolder adViewHolder, ExoPlayerController mediaPlayerController, WebPlayer webPlayer, PlayerStateHandler playerStateHandler, InternalEventDispatcher<ViewabilityEventType> viewabilityDispatcher, InternalEventDispatcher<AdvertisingEventType> advertisingDispatcher, ImaSdkSettingsJsonHelper imaSdkSettingsJsonHelper, AdBreakJsonHelper adBreakJsonHelper, ImaControllerFactory imaControllerFactory, ImaVideoPlayerFactory imaVideoPlayerFactory, ImaSdkFactory imaSdkFactory, SurfaceManager surfaceManager, AdsEventHandler adsEventHandler) {
        // This one listener is handed to every AdsSession. It logs the error and forwards it to
        // the current handler if there is one. It then always tells the JavaScript plugin to
        // unblock content, so content can resume even when no handler exists.
        this.adErrorListener = new AdErrorEvent.AdErrorListener() {
            @Override
            public final void onAdError(AdErrorEvent adErrorEvent) {
                Log.e("IMADBG", "Ad Error: " + adErrorEvent.getError().getMessage());
                if (currentHandler != null) {
                    currentHandler.onAdError(adErrorEvent);
                }

                jsExecutor.evaluate("playerInstance.plugins.imaPluginSdk.unblockContent();", true, true);
            }
        };
        this.context = context;
        this.lifecycleDispatcher = lifecycleDispatcher;
        this.uiHandler = handler;
        this.jsExecutor = jsExecutor;
        this.adUiContainer = adUiContainer;
        this.contentProgressProvider = contentProgressProvider;
        this.adViewHolder = adViewHolder;
        this.mediaPlayerController = mediaPlayerController;
        this.webPlayer = webPlayer;
        this.playerStateHandler = playerStateHandler;
        this.viewabilityDispatcher = viewabilityDispatcher;
        this.advertisingDispatcher = advertisingDispatcher;
        this.imaSdkSettingsJsonHelper = imaSdkSettingsJsonHelper;
        this.adBreakJsonHelper = adBreakJsonHelper;
        this.imaControllerFactory = imaControllerFactory;
        this.imaVideoPlayerFactory = imaVideoPlayerFactory;
        this.sdkFactory = imaSdkFactory;
        this.surfaceManager = surfaceManager;
        this.adsEventHandler = adsEventHandler;
        // WebView methods must run on the UI thread, so the registration is posted. The interface
        // becomes available only after the handler runs this task.
        handler.post(() -> webView.addJavascriptInterface(ImaNativePlugin.this, "ImaNativePlugin"));
    }

    @JavascriptInterface
    public final void init(final String imaSdkSettingsJson, final String licenseToken) {
        // JavaScript calls arrive on a WebView bridge thread, not the UI thread, so all SDK and
        // session setup is moved onto the UI handler.
        uiHandler.post(() -> {
            ImaSdkSettings sdkSettingsLocal = null;
            // If the settings JSON cannot be parsed, the stack trace is printed and the code falls
            // through to default settings below.
            if (imaSdkSettingsJson != null) {
                try {
                    sdkSettingsLocal = ImaSettingsMapper.toSdkSettings(ImaNativePlugin.this.sdkFactory, ImaNativePlugin.this.imaSdkSettingsJsonHelper.parseJson(imaSdkSettingsJson));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }

            if (sdkSettingsLocal == null) {
                sdkSettingsLocal = ImaNativePlugin.this.sdkFactory.createImaSdkSettings();
                // The locale is lowercased with Locale.US so the result does not depend on the
                // device's default locale; for example, en_US becomes "en_us".
                sdkSettingsLocal.setLanguage(ImaNativePlugin.this.context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US));
            }

            sdkSettings = sdkSettingsLocal;
            // The list stays empty unless the player's advertising config is an
            // AdvertisingWithImaConfig.
            List companionAdSlots = new ArrayList<>();
            if (ImaNativePlugin.this.playerStateHandler.getPlayerConfig().getAdvertisingConfig() instanceof AdvertisingWithImaConfig) {
                companionAdSlots = ((AdvertisingWithImaConfig) ImaNativePlugin.this.playerStateHandler.getPlayerConfig().getAdvertisingConfig()).getCompanionSlots();
            }

            ProtocolRelativeUrlUtil protocolRelativeUrlUtil = new ProtocolRelativeUrlUtil();
            JwVideoAdPlayer videoAdPlayerLocal = new JwVideoAdPlayer(ImaNativePlugin.this.lifecycleDispatcher, ImaNativePlugin.this.mediaPlayerController, ImaNativePlugin.this.webPlayer, ImaNativePlugin.this.playerStateHandler, ImaNativePlugin.this.surfaceManager, protocolRelativeUrlUtil);
            ProgressFactory progressFactory = new ProgressFactory();
            // This second check covers settings parsed from JSON that carried no language or an
            // empty one, and gives them the device locale too.
            if (sdkSettingsLocal.getLanguage() == null || sdkSettingsLocal.getLanguage().isEmpty()) {
                sdkSettingsLocal.setLanguage(ImaNativePlugin.this.context.getResources().getConfiguration().locale.toString().toLowerCase(Locale.US));
            }

            // The CanPlayAdsChecker is a singleton, so this licenseToken takes effect only if no
            // checker exists yet.
            adsSession = new AdsSession(ImaNativePlugin.this, ImaNativePlugin.this.sdkFactory, ImaNativePlugin.this.contentProgressProvider, ImaNativePlugin.this.adViewHolder, videoAdPlayerLocal, ImaNativePlugin.this.webPlayer, ImaNativePlugin.this.playerStateHandler, ImaNativePlugin.this.viewabilityDispatcher, ImaNativePlugin.this.advertisingDispatcher, CanPlayAdsChecker.getInstance(ImaNativePlugin.this.lifecycleDispatcher, ImaNativePlugin.this.uiHandler, new EntitlementCheckerFactory(), licenseToken), progressFactory, ImaNativePlugin.this.adUiContainer, ImaNativePlugin.this.context, sdkSettings, companionAdSlots, ImaNativePlugin.this.adErrorListener, lifecycleDispatcher, adsEventHandler);
            // The ad player is stored only after the session is built, so destroy can stop it
            // separately.
            videoAdPlayer = videoAdPlayerLocal;
        });
    }

    @JavascriptInterface
    public final void requestAds(final String adBreakJsonArr, final boolean playWhenReady) {
        this.uiHandler.post(() -> {
            try {
                List<AdBreak> adBreaks = ImaNativePlugin.this.adBreakJsonHelper.listFromJson(adBreakJsonArr);
                if (ImaNativePlugin.this.adsSession != null) {
                    ImaNativePlugin.this.adsSession.requestAdBreaks(adBreaks, false, playWhenReady);
                    // This reads the handler after requestAdBreaks, so it picks up the handler
                    // that call set on the session.
                    ImaNativePlugin.this.currentHandler = ImaNativePlugin.this.adsSession.adHandler;
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        });
    }

    @JavascriptInterface
    public final void requestVmap(final String adTag) {
        // The single tag is requested as VMAP and plays as soon as it is ready.
        this.uiHandler.post(() -> ImaNativePlugin.this.requestAdBreaks(new String[]{adTag}, true));
    }

    @JavascriptInterface
    public final void playAd(final String[] adTags) {
        // Each tag becomes its own non-VMAP break, and the breaks play as soon as they are ready.
        this.uiHandler.post(() -> ImaNativePlugin.this.requestAdBreaks(adTags, false));
    }

    @JavascriptInterface
    public final void pauseAd(final boolean isPaused) {
        this.uiHandler.post(() -> {
            if (ImaNativePlugin.this.adsSession != null) {
                ImaNativePlugin.this.adsSession.setPaused(isPaused);
            }
        });
    }

    @JavascriptInterface
    public final void mute(final boolean isMuted) {
        this.uiHandler.post(() -> {
            if (ImaNativePlugin.this.adsSession != null) {
                // This goes straight to the session's ad player; setMuted does nothing when no ad
                // media player is loaded.
                ImaNativePlugin.this.adsSession.videoAdPlayer.setMuted(isMuted);
            }
        });
    }

    @JavascriptInterface
    public final void skipAd() {
        this.uiHandler.post(() -> {
            // The controller is null until the session has one, so skipping before that point is
            // ignored.
            if (ImaNativePlugin.this.adsSession != null && ImaNativePlugin.this.adsSession.controller != null) {
                ImaNativePlugin.this.adsSession.controller.skip();
            }
        });
    }

    @JavascriptInterface
    public final void discardAdBreak() {
        this.uiHandler.post(() -> {
            if (ImaNativePlugin.this.adsSession != null && ImaNativePlugin.this.adsSession.controller != null) {
                ImaNativePlugin.this.adsSession.controller.discardAdBreak();
            }
        });
    }

    /**
     * Unlike the other bridge methods, this runs directly on the calling bridge thread. Each float
     * offset is turned into its string form; for example, 10.0f becomes "10.0".
     */
    @JavascriptInterface
    public final void setCues(final float[] cues) {
        List<CueMarker> cueMarkers = new ArrayList<>(cues.length);

        for (float cue : cues) {
            cueMarkers.add(new CueMarker(String.valueOf(cue), null, "Advertisement", "ads"));
        }

        this.webPlayer.setCueMarkers(cueMarkers);
    }

    @JavascriptInterface
    public final void destroy() {
        // Teardown runs in this order: destroy the controller, remove the ad view from its
        // container, release the session, then stop the ad player. Afterwards every control is a
        // no-op until init runs again.
        this.uiHandler.post(() -> {
            if (ImaNativePlugin.this.adsSession != null) {
                if (ImaNativePlugin.this.adsSession.controller != null) {
                    ImaNativePlugin.this.adsSession.controller.destroy();
                    ImaNativePlugin.this.adsSession.controller = null;
                }

                if (ImaNativePlugin.this.adsSession.adViewHolder != null && ImaNativePlugin.this.adsSession.adViewHolder.adView != null) {
                    ImaNativePlugin.this.adsSession.adViewHolder.container.removeView(ImaNativePlugin.this.adsSession.adViewHolder.adView);
                }

                ImaNativePlugin.this.adsSession.release();
                ImaNativePlugin.this.adsSession = null;
            }

            if (ImaNativePlugin.this.videoAdPlayer != null) {
                ImaNativePlugin.this.videoAdPlayer.stopPlayback();
                ImaNativePlugin.this.videoAdPlayer = null;
            }
        });
    }

    /**
     * Each URL becomes its own AdBreak holding just that tag. If there is no session yet, the
     * breaks are dropped without notice.
     */
    private void requestAdBreaks(String[] vmapUrls, boolean vmap) {
        List<AdBreak> adBreaks = new ArrayList<>(vmapUrls.length);

        for (String vmapUrl : vmapUrls) {
            adBreaks.add(new AdBreak.Builder().tag(vmapUrl).offset("").build());
        }

        if (this.adsSession != null) {
            this.adsSession.requestAdBreaks(adBreaks, vmap, true);
        }
    }
}
