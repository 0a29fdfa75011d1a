/*
 * Feeds stub ads and errors straight to ImaAdHandler and records the strings it passes to an
 * AdsEventHandler in two lists, one for ad descriptions and one for break ends. The first test
 * parses the description of a started ad as JSON and checks that repeated errors end the break
 * only once. The second test checks that an ads request reaching ImaNativePlugin before its setup
 * leaves no handler behind.
 */
package com.jwplayer.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.jwplayer.api.json.helpers.AdBreakJsonHelper;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.media.utils.ProtocolRelativeUrlUtil;
import com.jwplayer.media.utils.SurfaceManager;
import com.jwplayer.pub.api.media.ads.AdPosition;
import com.longtailvideo.jwplayer.ads.AdsEventHandler;
import com.longtailvideo.jwplayer.core.events.dispatchers.InternalEventDispatcher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImaAdHandlerTest implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    /**
     * Each entry is the exact string the handler passed on; adEvents entries are parsed back as
     * JSON.
     */
    private final List<String> adEvents = new ArrayList<>();
    private final List<String> breakEnds = new ArrayList<>();

    @Test
    public void describesStartedAdAndEndsBreakOnLastAd() throws Exception {
        AdsEventHandler events = new AdsEventHandler() {
            @Override
            public void notifyAdEvent(String adDescription) {
                adEvents.add(adDescription);
            }

            @Override
            public void notifyAdBreakEnd(String adDescription) {
                breakEnds.add(adDescription);
            }
        };
        // Only the lifecycle dispatcher, surface manager and URL helper are real; the test never
        // plays media, so the other arguments are null.
        JwVideoAdPlayer adPlayer = new JwVideoAdPlayer(new LifecycleEventDispatcher(lifecycle), null, null, null, new SurfaceManager(), new ProtocolRelativeUrlUtil());
        // The tag given here is the value the description reports under "tag".
        ImaAdHandler handler = new ImaAdHandler("https://ads.example/tag", events, new InternalEventDispatcher<>(), new InternalEventDispatcher<>(), adPlayer, AdPosition.UNKNOWN, 1);

        handler.onAdStarted(preRollAd());

        // Only the first recorded event is inspected, the one produced by onAdStarted.
        JSONObject description = new JSONObject(adEvents.get(0));
        assertEquals("GOOGIMA_SDKS", description.getString("adSystem"));
        assertEquals("https://ads.example/tag", description.getString("tag"));
        assertEquals("ad-1", description.getString("id"));
        // UNKNOWN falls back to the pod's time offset: 0 is a pre-roll.
        assertEquals("pre", description.getString("adPosition"));

        // The same event object is passed to the handler twice.
        AdErrorEvent error = () -> new AdError("no fill");
        handler.onAdError(error);
        // The first error ends the break, leaving one entry in breakEnds.
        assertEquals(1, breakEnds.size());
        // The break has ended: a later error does not end it again.
        handler.onAdError(error);
        assertEquals(1, breakEnds.size());
    }

    @Test
    public void pageRequestingAdsBeforeInitIsIgnored() {
        // Only the WebView, the main-thread handler and AdBreakJsonHelper are real; every other
        // dependency is null.
        ImaNativePlugin plugin = new ImaNativePlugin(null, null, new WebView(RuntimeEnvironment.getApplication()), new Handler(Looper.getMainLooper()),
                null, null, null, null, null, null, null, null, null, null, new AdBreakJsonHelper(), null, null, null, null, null);

        // No session exists before init: the request does nothing and nothing is thrown.
        plugin.requestAds("[{\"tag\":\"https://ads.example/tag\"}]", true);
        // Idling runs anything the request posted to the main looper, so deferred work has also
        // run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(plugin.currentHandler);
    }

    /**
     * Only these four members are overridden; the assertions expect the id to come from getAdId
     * and the position from the pod's time offset.
     */
    private static Ad preRollAd() {
        return new Ad() {
            @Override
            public String getAdId() {
                return "ad-1";
            }

            @Override
            public String getTitle() {
                return "Ad";
            }

            @Override
            public double getDuration() {
                return 15;
            }

            @Override
            public AdPodInfo getAdPodInfo() {
                return () -> 0;
            }
        };
    }
}
