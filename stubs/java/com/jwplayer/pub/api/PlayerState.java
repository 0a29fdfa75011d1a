// Stand-in for the JW Player SDK's com.jwplayer.pub.api.PlayerState.
package com.jwplayer.pub.api;

public enum PlayerState {
    IDLE,
    BUFFERING,
    PLAYING,
    PAUSED
}
