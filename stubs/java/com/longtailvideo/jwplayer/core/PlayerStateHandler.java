// Stand-in for the JW Player SDK's PlayerStateHandler (not served): the members the ad glue calls.
package com.longtailvideo.jwplayer.core;

import com.jwplayer.pub.api.configuration.PlayerConfig;

public interface PlayerStateHandler {
    PlayerConfig getPlayerConfig();

    int getVolumePercent();

    boolean isPlayerActive();
}
