// Stand-in for the JW Player SDK's PlayerConfig: the playlist index and the advertising
// configuration it was set up with.
package com.jwplayer.pub.api.configuration;

import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;

public class PlayerConfig {
    private final Integer playlistIndex;
    private final AdvertisingConfig advertisingConfig;

    public PlayerConfig(Integer playlistIndex) {
        this(playlistIndex, null);
    }

    public PlayerConfig(Integer playlistIndex, AdvertisingConfig advertisingConfig) {
        this.playlistIndex = playlistIndex;
        this.advertisingConfig = advertisingConfig;
    }

    public Integer getPlaylistIndex() {
        return playlistIndex;
    }

    public AdvertisingConfig getAdvertisingConfig() {
        return advertisingConfig;
    }
}
