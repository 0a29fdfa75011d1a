// Stand-in for the JW Player SDK's ExoPlayerController: builds one ExoPlayer-backed MediaPlayer2
// at a time for a URL and hands it to its listeners before it prepares.
package com.longtailvideo.jwplayer.player;

import android.net.Uri;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class ExoPlayerController {

    public interface Listener {

        void attachMediaPlayer(MediaPlayer2 mediaPlayer);
    }

    private final Supplier<ExoPlayer> playerFactory;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer2 currentMediaPlayer;
    private String currentUrl;

    /** playerFactory builds a new ExoPlayer, e.g. {@code () -> new ExoPlayer.Builder(context).build()}. */
    public ExoPlayerController(Supplier<ExoPlayer> playerFactory) {
        this.playerFactory = playerFactory;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public MediaPlayer2 getCurrentMediaPlayer() {
        return currentMediaPlayer;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void prepare(String url, boolean playWhenReady, long startPositionMs, boolean notifyListeners, int contentType, PlaylistItem playlistItem, float playbackRate, List<Caption> captions, boolean preload) {
        loadMediaPlayer(url, playWhenReady, startPositionMs, notifyListeners, contentType, playlistItem, playbackRate, captions, preload);
    }

    /**
     * Releases the current player and prepares a new one. contentType is one of media3's
     * C.CONTENT_TYPE_* values; a negative startPositionMs starts at the default position; the
     * captions are side-loaded WebVTT tracks.
     */
    public MediaPlayer2 loadMediaPlayer(String url, boolean playWhenReady, long startPositionMs, boolean notifyListeners, int contentType, PlaylistItem playlistItem, float playbackRate, List<Caption> captions, boolean preload) {
        releaseMediaPlayer(false);
        MediaItem.Builder item = new MediaItem.Builder().setUri(url).setTag(playlistItem);
        if (contentType == C.CONTENT_TYPE_HLS) {
            item.setMimeType(MimeTypes.APPLICATION_M3U8);
        } else if (contentType == C.CONTENT_TYPE_DASH) {
            item.setMimeType(MimeTypes.APPLICATION_MPD);
        }
        if (captions != null) {
            List<MediaItem.SubtitleConfiguration> subtitles = new ArrayList<>();
            for (Caption caption : captions) {
                subtitles.add(new MediaItem.SubtitleConfiguration.Builder(Uri.parse(caption.getFile()))
                        .setMimeType(MimeTypes.TEXT_VTT).setLabel(caption.getLabel()).build());
            }
            item.setSubtitleConfigurations(subtitles);
        }
        ExoPlayer exoPlayer = playerFactory.get();
        MediaPlayer2 mediaPlayer = contentType == C.CONTENT_TYPE_HLS ? new HlsMediaPlayer(exoPlayer) : new MediaPlayer2(exoPlayer);
        currentMediaPlayer = mediaPlayer;
        currentUrl = url;
        if (notifyListeners) {
            for (Listener listener : listeners) {
                listener.attachMediaPlayer(mediaPlayer);
            }
        }
        if (startPositionMs >= 0) {
            exoPlayer.setMediaItem(item.build(), startPositionMs);
        } else {
            exoPlayer.setMediaItem(item.build());
        }
        exoPlayer.setPlaybackSpeed(playbackRate);
        exoPlayer.setPlayWhenReady(playWhenReady);
        exoPlayer.prepare();
        return mediaPlayer;
    }

    public void release(boolean destroySurface) {
        releaseMediaPlayer(destroySurface);
    }

    public void releaseMediaPlayer(boolean destroySurface) {
        if (currentMediaPlayer != null) {
            if (destroySurface) {
                currentMediaPlayer.exoPlayer.clearVideoSurface();
            }
            currentMediaPlayer.release();
            currentMediaPlayer = null;
            currentUrl = null;
        }
    }

    public void releaseResources() {
        releaseMediaPlayer(true);
    }

    public void resume() {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.setPlayWhenReady(true);
        }
    }

    /** A player that went idle (after an error) is prepared again. */
    public void prepareForPlayback() {
        if (currentMediaPlayer != null && currentMediaPlayer.getPlaybackState() == Player.STATE_IDLE) {
            currentMediaPlayer.exoPlayer.prepare();
        }
    }

    /** Audio focus is taken when playback is asked for, not when an item is only preloaded. */
    public void onPlayRequested() {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        }
    }
}
