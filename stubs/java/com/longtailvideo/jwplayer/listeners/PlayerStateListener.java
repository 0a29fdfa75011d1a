// Stand-in for the JW Player SDK's PlayerStateListener: state, errors and speed of a media player.
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.PlaybackParameters;

public interface PlayerStateListener {

    /** playbackState is one of media3's Player.STATE_* values. */
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(Exception exception);

    void onPlaybackParametersChanged(PlaybackParameters playbackParameters);
}
