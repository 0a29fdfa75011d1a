// Stand-in for the JW Player SDK's PlayerConfig (not served): the advertising part only.
package com.jwplayer.pub.api.configuration;

import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;

public class PlayerConfig {
    private final AdvertisingConfig advertisingConfig;

    public PlayerConfig(AdvertisingConfig advertisingConfig) {
        this.advertisingConfig = advertisingConfig;
    }

    public AdvertisingConfig getAdvertisingConfig() {
        return advertisingConfig;
    }
}
