/*
 * Turns IMA ad events into player ad events on top of AbstractImaAdHandler. It registers itself
 * with the JwVideoAdPlayer and refreshes ad progress and ad system before each ad description. It
 * also counts finished or failed ads against the expected break size, so it can report the end of
 * the ad break. A ViewabilityTracker re-sends a description of the last started ad whenever its
 * callback runs, and the tracker is reset at each break end. When the configured position is
 * UNKNOWN, the pod position is taken from the IMA pod time offset instead.
 */
package com.jwplayer.ima;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.jwplayer.pub.api.media.ads.AdPosition;
import com.longtailvideo.jwplayer.ads.AdsEventHandler;
import com.longtailvideo.jwplayer.core.events.dispatchers.InternalEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.AdvertisingEventType;
import com.longtailvideo.jwplayer.core.events.types.ViewabilityEventType;
import com.longtailvideo.jwplayer.viewability.ViewabilityTracker;

import java.util.Map;

public class ImaAdHandler extends AbstractImaAdHandler {

    private static final String TAG = ImaAdHandler.class.getSimpleName();
    private final JwVideoAdPlayer adPlayer;
    private AdPosition position;
    Ad currentAd;
    boolean isPlaying = false;
    AdPodTracker podTracker;
    private ViewabilityTracker viewabilityTracker;
    private Ad lastAd = null;

    public ImaAdHandler(String adTag, AdsEventHandler adsEventHandler, InternalEventDispatcher<AdvertisingEventType> internalAdvertisingEventDispatcher, InternalEventDispatcher<ViewabilityEventType> internalViewabilityEventDispatcher, JwVideoAdPlayer adPlayer, AdPosition position, int numAdsExpectedThisBreak) {
        super(adsEventHandler);
        this.adTag = adTag;
        this.adPlayer = adPlayer;
        this.position = position;
        this.podTracker = new AdPodTracker(numAdsExpectedThisBreak);
        // This back-reference lets the ad player hand this handler to the PositionWorker it
        // creates.
        adPlayer.adHandler = this;
        this.viewabilityTracker = new ViewabilityTracker(internalAdvertisingEventDispatcher, internalViewabilityEventDispatcher, new Runnable() {
            @Override
            public final void run() {
                // lastAd is set in onAdStarted and stays null until the first ad has started.
                ImaAdHandler.this.adsEventHandler.notifyAdEvent(describeAd(lastAd, null));
            }
        });
    }

    public final void setTag(String adTag) {
        this.adTag = adTag;
    }

    @Override
    public final void onAdError(AdErrorEvent adErrorEvent) {
        super.onAdError(adErrorEvent);
        // An error counts as a finished ad, so a break still ends when one of its ads fails. For
        // example, with a pod size of 2, one played ad plus one error gives adsPlayed 2, which
        // fires the break end.
        this.podTracker.onAdFinished(null);
    }

    @Override
    public final void onAdStarted(Ad ad) {
        lastAd = ad;
        super.onAdStarted(ad);
    }

    @Override
    public final String describeAd(Ad ad, Map<String, String> customData) {
        // getAdProgress also pushes a progress update to the player's IMA callbacks, so each
        // description refreshes IMA's view of progress as well.
        this.adProgress = this.adPlayer.getAdProgress();
        this.adSystem = "GOOGIMA_SDKS";
        return super.describeAd(ad, customData);
    }

    final class AdPodTracker {
        int podSize;
        int adsPlayed = 0;

        public AdPodTracker(int podSize) {
            this.podSize = podSize;
        }

        /**
         * Counts each finished ad and fires the break end once the expected count is reached. For
         * example, with a pod size of 3, the third call fires it.
         */
        public final void onAdFinished(Ad ad) {
            ++this.adsPlayed;
            // A pod size of 0 disables the check. Because both counters are reset to 0 after a
            // break end, later calls only increment adsPlayed and never fire again.
            if (this.podSize > 0 && this.adsPlayed >= this.podSize) {
                adsEventHandler.notifyAdBreakEnd(describeAd(ad, null));
                this.adsPlayed = this.podSize = 0;
                ImaAdHandler.this.viewabilityTracker.reset();
            }
        }
    }

    @Override
    protected final String getPodPosition(AdPodInfo adPodInfo) {
        // The configured position is used unless it is UNKNOWN; in that case the IMA time offset
        // is converted to a string and parsed into a position.
        return (this.position == AdPosition.UNKNOWN ? AdPosition.fromString(adPodInfo.getTimeOffset() + "") : this.position).toString();
    }
}
