// Stand-in for the JW Player SDK's ExoPlayerController (not served): owns the one current
// MediaPlayer2, each a real media3 ExoPlayer, and tells its listeners when one is attached.
package com.longtailvideo.jwplayer.player;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.RenderersFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayerController {
    private final Context context;
    private final RenderersFactory renderersFactory;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer2 currentMediaPlayer;
    private String currentUrl;

    public ExoPlayerController(Context context, RenderersFactory renderersFactory) {
        this.context = context;
        this.renderersFactory = renderersFactory;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public MediaPlayer2 getCurrentMediaPlayer() {
        return currentMediaPlayer;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    /**
     * Releases any current player and prepares a new one for url. A negative startPosition starts
     * at the default position. The playlist item and captions are not used by this stand-in.
     */
    public MediaPlayer2 loadMediaPlayer(String url, boolean playWhenReady, long startPosition, boolean autoStart, int contentType, Object playlistItem, float playbackRate, List<?> captions, boolean preloading) {
        releaseMediaPlayer(false);
        ExoPlayer exoPlayer = new ExoPlayer.Builder(context, renderersFactory).build();
        if (startPosition >= 0) {
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(url)), startPosition);
        } else {
            exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        }
        exoPlayer.setPlaybackSpeed(playbackRate);
        exoPlayer.setPlayWhenReady(playWhenReady);
        exoPlayer.prepare();
        currentMediaPlayer = new MediaPlayer2(exoPlayer);
        currentUrl = url;
        for (Listener listener : listeners) {
            listener.attachMediaPlayer(currentMediaPlayer);
        }
        return currentMediaPlayer;
    }

    public void releaseMediaPlayer(boolean destroySurface) {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.release();
            currentMediaPlayer = null;
            currentUrl = null;
        }
    }

    public void resume() {
        if (currentMediaPlayer != null) {
            currentMediaPlayer.setPlayWhenReady(true);
        }
    }

    public interface Listener {
        void attachMediaPlayer(MediaPlayer2 mediaPlayer);
    }
}
