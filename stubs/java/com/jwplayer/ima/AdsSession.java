// Stand-in for the JW Player SDK's AdsSession (not served). There is no IMA ad loader here: a
// request makes the break's ImaAdHandler and asks the entitlement checker, and as that refuses,
// the page is told to play its content.
package com.jwplayer.ima;

import android.content.Context;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.jwplayer.ima.factories.ProgressFactory;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.api.media.ads.AdBreak;
import com.jwplayer.pub.api.media.ads.AdPosition;
import com.longtailvideo.jwplayer.ads.AdsEventHandler;
import com.longtailvideo.jwplayer.core.PlayerStateHandler;
import com.longtailvideo.jwplayer.core.WebPlayer;
import com.longtailvideo.jwplayer.core.events.dispatchers.InternalEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.AdvertisingEventType;
import com.longtailvideo.jwplayer.core.events.types.ViewabilityEventType;

import java.util.List;

public class AdsSession {
    private final ImaNativePlugin plugin;
    private final InternalEventDispatcher<ViewabilityEventType> viewabilityDispatcher;
    private final InternalEventDispatcher<AdvertisingEventType> advertisingDispatcher;
    private final CanPlayAdsChecker canPlayAdsChecker;
    private final AdsEventHandler adsEventHandler;
    final JwVideoAdPlayer videoAdPlayer;
    final AdViewHolder adViewHolder;
    AdsManager controller;
    ImaAdHandler adHandler;

    public AdsSession(ImaNativePlugin plugin, ImaSdkFactory sdkFactory, ContentProgressProvider contentProgressProvider, AdViewHolder adViewHolder, JwVideoAdPlayer videoAdPlayer, WebPlayer webPlayer, PlayerStateHandler playerStateHandler, InternalEventDispatcher<ViewabilityEventType> viewabilityDispatcher, InternalEventDispatcher<AdvertisingEventType> advertisingDispatcher, CanPlayAdsChecker canPlayAdsChecker, ProgressFactory progressFactory, ViewGroup adUiContainer, Context context, ImaSdkSettings sdkSettings, List companionAdSlots, AdErrorEvent.AdErrorListener adErrorListener, LifecycleEventDispatcher lifecycleDispatcher, AdsEventHandler adsEventHandler) {
        this.plugin = plugin;
        this.adViewHolder = adViewHolder;
        this.videoAdPlayer = videoAdPlayer;
        this.viewabilityDispatcher = viewabilityDispatcher;
        this.advertisingDispatcher = advertisingDispatcher;
        this.canPlayAdsChecker = canPlayAdsChecker;
        this.adsEventHandler = adsEventHandler;
    }

    public void requestAdBreaks(List<AdBreak> adBreaks, boolean vmap, boolean playWhenReady) {
        if (adBreaks.isEmpty()) {
            return;
        }
        AdBreak adBreak = adBreaks.get(0);
        adHandler = new ImaAdHandler(adBreak.getTag(), adsEventHandler, advertisingDispatcher, viewabilityDispatcher, videoAdPlayer, AdPosition.fromString(adBreak.getOffset()), adBreaks.size());
        canPlayAdsChecker.addListener(canPlayAds -> {
            if (!canPlayAds) {
                plugin.jsExecutor.evaluate("playerInstance.plugins.imaPluginSdk.unblockContent();", true, true);
            }
        });
    }

    public void setPaused(boolean paused) {
        if (paused) {
            videoAdPlayer.pauseAd(null);
        } else {
            videoAdPlayer.resumeIfActive();
        }
    }

    public void release() {
        videoAdPlayer.release();
    }
}
