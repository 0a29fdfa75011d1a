// Stand-in for the JW Player SDK's PlayerConfig: the playlist index it was set up with.
package com.jwplayer.pub.api.configuration;

public class PlayerConfig {
    private final Integer playlistIndex;

    public PlayerConfig(Integer playlistIndex) {
        this.playlistIndex = playlistIndex;
    }

    public Integer getPlaylistIndex() {
        return playlistIndex;
    }
}
