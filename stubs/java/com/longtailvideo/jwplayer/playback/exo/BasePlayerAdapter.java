// Stand-in for the JW Player SDK's BasePlayerAdapter: the provider calls the web player makes, the
// source's URL and type, and the host's pause/resume taken as entering/leaving the background.
package com.longtailvideo.jwplayer.playback.exo;

import android.net.Uri;

import androidx.media3.common.util.Util;

import com.jwplayer.core.providers.ProtocolRelativeUrlUtil;
import com.longtailvideo.jwplayer.playback.EventTracker;
import com.longtailvideo.jwplayer.playback.TimeEventController;
import com.longtailvideo.jwplayer.player.ExoPlayerController;

import java.util.Locale;

public abstract class BasePlayerAdapter implements ExoPlayerController.Listener, TimeEventController.PositionProvider {
    protected final EventTracker eventTracker;
    protected final ProtocolRelativeUrlUtil urlUtil;
    protected String providerId;
    private String url;
    private String mimeType;

    protected BasePlayerAdapter(EventTracker eventTracker, ProtocolRelativeUrlUtil urlUtil) {
        this.eventTracker = eventTracker;
        this.urlUtil = urlUtil;
    }

    public String getProviderId() {
        return providerId;
    }

    protected String getUrl() {
        return url;
    }

    protected void setUrl(String url) {
        this.url = url;
    }

    /** media3's C.CONTENT_TYPE_* for the source's type ("hls", "dash" or a MIME type) or URL. */
    protected int getContentType() {
        String type = mimeType == null ? "" : mimeType.toLowerCase(Locale.US);
        if (type.equals("hls")) {
            type = "application/x-mpegurl";
        } else if (type.equals("dash")) {
            type = "application/dash+xml";
        }
        return Util.inferContentTypeForUriAndMimeType(Uri.parse(url), type.contains("/") ? type : null);
    }

    public void setSource(String url, String mimeType, String playlistItemJson, float streamStartTime, boolean isPreload, float playbackRate) {
        this.mimeType = mimeType;
    }

    public void onPause() {
        onEnterBackground();
    }

    public void onResume() {
        onExitBackground();
    }

    public abstract void init(String playlistItemJson, String providerId, int playlistItemIndex);

    public abstract void load();

    public abstract void play();

    public abstract void pause();

    public abstract void stop();

    public abstract void seek(float position);

    public abstract void setPlaybackRate(float playbackRate);

    public abstract void setCurrentQuality(int qualityLevelIndex);

    public abstract void setCurrentAudioTrack(int track);

    public abstract void setSubtitlesTrack(int index);

    public abstract void selectCaptionLocale(Locale locale);

    public abstract void mute(boolean mute);

    public abstract void volume(float volume);

    public abstract boolean isAudioFile();

    public abstract long getRawPosition();

    public abstract int getBufferPercentage();

    public abstract void onEnterBackground();

    public abstract void onExitBackground();

    public abstract void destroy();
}
