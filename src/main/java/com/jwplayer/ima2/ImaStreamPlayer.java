/*
 * Connects the IMA SDK's stream player interface to the player's own playback. IMA calls loadUrl,
 * pause, resume and seek, which are handed to the PlaybackController, and polls
 * getContentProgress, which reads the attached MediaPlayer2. The constructor registers this object
 * with the provider tracker and with the playlist-item and play dispatchers, so the playing flag
 * is cleared on each new item and set again on its play event. Progress is reported only after
 * attachMediaPlayer has run and while that flag is set. Metadata from the player is turned into
 * user text for every registered callback.
 */
package com.jwplayer.ima2;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.Metadata;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.extractor.metadata.emsg.EventMessage;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.jwplayer.core.PlaybackController;
import com.jwplayer.core.providers.ActiveProviderTracker;
import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.core.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.PlaybackEventType;
import com.longtailvideo.jwplayer.core.events.types.PlaylistEventType;
import com.longtailvideo.jwplayer.core.providers.Provider;
import com.longtailvideo.jwplayer.listeners.MetadataListener;
import com.longtailvideo.jwplayer.player.ExoPlayerController;
import com.longtailvideo.jwplayer.player.MediaPlayer2;
import com.longtailvideo.jwplayer.utils.media.MediaUrlUtils;

import java.util.HashMap;
import java.util.List;

public final class ImaStreamPlayer implements Player.Listener, VideoStreamPlayer, ActiveProviderTracker.Listener,
                                              VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPlaylistItemListener, MetadataListener {

    /**
     * Set from outside this class; loadUrl uses it once and then nulls it, so a later loadUrl
     * without a new callback does nothing.
     */
    ImaDaiLoader.StreamCallback   urlCallback;
    MediaPlayer2 mediaPlayer;
    ExoPlayerController playerControl;

    /**
     * One Period object is reused, because getPeriod fills the passed instance on each progress
     * query instead of allocating a new one.
     */
    private Timeline.Period    period = new Timeline.Period();
    /**
     * Stays 3 until loadUrl derives a type from the stream URL; getContentProgress checks it for
     * HLS.
     */
    private int                streamType = 3;

    /**
     * Stays false from each playlist item until its first play event, which holds
     * getContentProgress at not-ready.
     */
    private boolean playing = false;

    /**
     * The caller's list is used directly; addCallback and removeCallback change it, and onMetadata
     * iterates it.
     */
    private final List<VideoStreamPlayerCallback> callbacks;
    private final ImaDaiLoader.Logger logger;

    final ActiveProviderTracker providerTracker;

    private final PlaybackController playbackController;

    public ImaStreamPlayer(List<VideoStreamPlayerCallback> callbacks, ImaDaiLoader.Logger logger,
                           ActiveProviderTracker activeProviderTracker, EventDispatcher<PlaylistEventType> internalPlaylistEventDispatcher,
                           EventDispatcher<PlaybackEventType> internalPlaybackEventDispatcher, PlaybackController playbackController) {
        this.logger = logger;
        this.callbacks = callbacks;
        this.providerTracker = activeProviderTracker;
        this.playbackController = playbackController;
        // These registrations are what deliver attachProvider, onPlaylistItem and onPlay to this
        // object.
        activeProviderTracker.addListener(this);
        internalPlaylistEventDispatcher.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
        internalPlaybackEventDispatcher.addListener(PlaybackEventType.PLAY, this);
    }

    @Override
    public final void loadUrl(String url, List<HashMap<String, String>> subtitles) {
        if (urlCallback != null) {
            // The type comes from the URL's media type and is kept for getContentProgress's HLS
            // branch.
            streamType = MediaUrlUtils.getStreamType(MediaUrlUtils.getMediaType(Uri.parse(url)));
            urlCallback.onStreamLoaded(new StreamData(url, true, streamType));
            urlCallback = null;
        }
    }

    @Override
    public final int getVolume() {
        // A fixed volume of 100 is reported, whatever the player's real volume is.
        return 100;
    }

    @Override
    public final void addCallback(VideoStreamPlayerCallback videoStreamPlayerCallback) {
        callbacks.add(videoStreamPlayerCallback);
    }

    @Override
    public final void removeCallback(VideoStreamPlayerCallback videoStreamPlayerCallback) {
        callbacks.remove(videoStreamPlayerCallback);
    }

    @Override
    public final void onAdBreakStarted() {
        if (logger != null) {
            logger.log("Ad Break Started\n");
        }
    }

    @Override
    public final void onAdBreakEnded() {
        if (logger != null) {
            logger.log("Ad Break Ended\n");
        }
    }

    @Override
    public final void pause() {
        // Only the PlaybackController is paused, while resume also resumes the provider controller
        // when one is attached.
        playbackController.pause();
    }

    @Override
    public final void resume() {
        playbackController.play();
        if (playerControl != null) {
            playerControl.resume();
        }
    }

    @Override
    public final void onAdPeriodStarted() {
        if (logger != null) {
            logger.log("Ad Period Started\n");
        }
    }

    @Override
    public final void onAdPeriodEnded() {
        if (logger != null) {
            logger.log("Ad Period Ended\n");
        }
    }

    @Override
    public final void seek(long millis) {
        // IMA passes milliseconds and the controller takes seconds as a double, so 90500 becomes
        // 90.5.
        playbackController.seek(millis / 1000D);
        if (logger != null) {
            logger.log("seek");
        }
    }

    @Override
    public final VideoProgressUpdate getContentProgress() {
        // Not ready either before any media player is attached or between a new playlist item and
        // its play event.
        if (mediaPlayer == null || !playing) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        long currTime = mediaPlayer.getCurrentPosition();
        // For HLS streams the position is made relative to the current period
        if (streamType == C.CONTENT_TYPE_HLS) {

            currTime = mediaPlayer.getCurrentPosition();
            Timeline timeline = mediaPlayer.getCurrentTimeline();
            // With an empty timeline the raw player position is reported unchanged.
            if (!timeline.isEmpty()) {
                period = timeline.getPeriod(mediaPlayer.getCurrentPeriodIndex(), period);
                // Subtracting the period's offset in its window makes the time period-relative, so
                // a position of 65000 ms in a period starting 5000 ms into the window gives 60000
                // ms.
                currTime -=  period.getPositionInWindowMs();
            }
        }

        return new VideoProgressUpdate(currTime, mediaPlayer.getDuration());
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry meta = metadata.get(i);
            if (meta instanceof TextInformationFrame) {
                TextInformationFrame textMeta = (TextInformationFrame) meta;
                // Only ID3 TXXX frames are forwarded; other text information frames are skipped.
                if ("TXXX".equals(textMeta.id)) {
                    for (VideoStreamPlayerCallback callback : callbacks) {
                        callback.onUserTextReceived(textMeta.value);
                    }
                }
            }
            else if (meta instanceof EventMessage) {
                EventMessage eventMeta = (EventMessage) meta;
                // The message bytes are decoded with the platform default charset; entries of any
                // other type are ignored.
                String eventMessageString = new String(eventMeta.messageData);
                for (VideoStreamPlayerCallback callback : callbacks) {
                    callback.onUserTextReceived(eventMessageString);
                }
            }
        }
    }

    @Override
    public final void attachMediaPlayer(MediaPlayer2 mediaPlayer) {
        // The listener is added before the player is stored, so metadata from this player reaches
        // onMetadata.
        mediaPlayer.addListener(this);
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final void onPlaylistItem(PlaylistItemEvent event) {
        playing = false;
    }

    @Override
    public final void onPlay(PlayEvent event) {
        playing = true;
    }

    @Override
    public final void attachProvider(Provider provider) {
        // The provider's controller becomes the one resume drives, and this object also listens on
        // it.
        this.playerControl = provider.getController();
        this.playerControl.addListener(this);
    }
}
