// Stand-in for the JW Player SDK's MediaPlayer2 (not served): wraps one real media3 ExoPlayer.
package com.longtailvideo.jwplayer.player;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;

public class MediaPlayer2 {
    public final ExoPlayer exoPlayer;
    private final PlayerEventDispatcher eventDispatcher;

    public MediaPlayer2(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
        this.eventDispatcher = new PlayerEventDispatcher(exoPlayer);
    }

    public PlayerEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public void addListener(Player.Listener listener) {
        exoPlayer.addListener(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    /** In milliseconds, -1 while unknown. */
    public long getDuration() {
        long duration = exoPlayer.getDuration();
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    public long getPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public Timeline getCurrentTimeline() {
        return exoPlayer.getCurrentTimeline();
    }

    public int getCurrentPeriodIndex() {
        return exoPlayer.getCurrentPeriodIndex();
    }

    public float getVolume() {
        return exoPlayer.getVolume();
    }

    public void setVolume(float volume) {
        exoPlayer.setVolume(volume);
    }

    public void release() {
        exoPlayer.release();
    }
}
