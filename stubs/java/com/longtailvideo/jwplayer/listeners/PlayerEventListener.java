// Stand-in for the JW Player SDK's PlayerEventListener (not served): state, error and size of a
// media player.
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.VideoSize;

public interface PlayerEventListener {
    /** playbackState is one of ExoPlayer's STATE_* values. */
    void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    void onPlayerError(Exception e);

    void onVideoSizeChanged(VideoSize videoSize);
}
