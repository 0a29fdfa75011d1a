// Stand-in for the JW Player SDK's PlaybackState: the states a provider reports.
package com.longtailvideo.jwplayer.playback;

public enum PlaybackState {
    LOADING,
    BUFFERING,
    PLAYING,
    PAUSED,
    COMPLETE
}
