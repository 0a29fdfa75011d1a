// Stand-in for the JW Player SDK's media player event dispatcher (not served): turns one ExoPlayer's
// events into PlayerEventListener calls.
package com.longtailvideo.jwplayer.player;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import com.longtailvideo.jwplayer.listeners.PlayerEventListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerEventDispatcher implements Player.Listener {
    private final List<PlayerEventListener> listeners = new CopyOnWriteArrayList<>();

    PlayerEventDispatcher(Player player) {
        player.addListener(this);
    }

    public void addListener(PlayerEventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        if (events.containsAny(Player.EVENT_PLAYBACK_STATE_CHANGED, Player.EVENT_PLAY_WHEN_READY_CHANGED)) {
            for (PlayerEventListener listener : listeners) {
                listener.onPlayerStateChanged(player.getPlayWhenReady(), player.getPlaybackState());
            }
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        for (PlayerEventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        for (PlayerEventListener listener : listeners) {
            listener.onVideoSizeChanged(videoSize);
        }
    }
}
