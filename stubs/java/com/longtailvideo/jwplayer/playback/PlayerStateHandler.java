// Stand-in for the JW Player SDK's com.longtailvideo.jwplayer.playback.PlayerStateHandler: what the
// web player last reported about mute, state and position (seconds).
package com.longtailvideo.jwplayer.playback;

import com.jwplayer.pub.api.PlayerState;

public class PlayerStateHandler {
    public boolean muted;
    public PlayerState currentState = PlayerState.IDLE;
    public double position;
}
