// Stand-in for the JW Player SDK's com.jwplayer.api.PlayerImpl: the player's config and whether it
// may keep playing while its activity is in the background.
package com.jwplayer.api;

import android.app.Activity;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.configuration.PlayerConfig;

public class PlayerImpl implements JWPlayer {
    private final PlayerConfig config;
    private final boolean backgroundAudio;
    private final Activity activity;

    public PlayerImpl(PlayerConfig config, boolean backgroundAudio, Activity activity) {
        this.config = config;
        this.backgroundAudio = backgroundAudio;
        this.activity = activity;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public boolean allowsBackgroundAudio() {
        return backgroundAudio;
    }

    public boolean isInPictureInPictureMode() {
        return activity != null && activity.isInPictureInPictureMode();
    }
}
