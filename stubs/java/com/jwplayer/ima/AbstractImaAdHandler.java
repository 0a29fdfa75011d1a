// Stand-in for the JW Player SDK's AbstractImaAdHandler (not served): describes IMA ads as JSON
// and reports started ads to the AdsEventHandler.
package com.jwplayer.ima;

import android.util.Log;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.ads.AdsEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public abstract class AbstractImaAdHandler implements AdErrorEvent.AdErrorListener {
    protected final AdsEventHandler adsEventHandler;
    protected String adTag;
    protected String adSystem;
    protected VideoProgressUpdate adProgress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;

    protected AbstractImaAdHandler(AdsEventHandler adsEventHandler) {
        this.adsEventHandler = adsEventHandler;
    }

    public void updateProgress(VideoProgressUpdate progress) {
        this.adProgress = progress;
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        Log.w("AbstractImaAdHandler", "Ad error: " + adErrorEvent.getError().getMessage());
    }

    public void onAdStarted(Ad ad) {
        adsEventHandler.notifyAdEvent(describeAd(ad, null));
    }

    /** The tag, ad system, progress and, for a non-null ad, its id, title, duration and pod position; then customData. */
    public String describeAd(Ad ad, Map<String, String> customData) {
        JSONObject json = new JSONObject();
        try {
            json.put("tag", adTag);
            json.put("adSystem", adSystem);
            json.put("position", adProgress.getCurrentTimeMs());
            json.put("duration", adProgress.getDurationMs());
            if (ad != null) {
                json.put("id", ad.getAdId());
                json.put("title", ad.getTitle());
                json.put("adDuration", ad.getDuration());
                if (ad.getAdPodInfo() != null) {
                    json.put("adPosition", getPodPosition(ad.getAdPodInfo()));
                }
            }
            if (customData != null) {
                for (Map.Entry<String, String> entry : customData.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json.toString();
    }

    protected abstract String getPodPosition(AdPodInfo adPodInfo);
}
