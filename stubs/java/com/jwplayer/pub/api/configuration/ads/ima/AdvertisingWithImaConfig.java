// Stand-in for the JW Player SDK's AdvertisingWithImaConfig (not served): IMA companion slots.
package com.jwplayer.pub.api.configuration.ads.ima;

import com.jwplayer.pub.api.configuration.ads.AdvertisingConfig;

import java.util.List;

public class AdvertisingWithImaConfig extends AdvertisingConfig {
    private final List<Object> companionSlots;

    public AdvertisingWithImaConfig(List<Object> companionSlots) {
        this.companionSlots = companionSlots;
    }

    public List<Object> getCompanionSlots() {
        return companionSlots;
    }
}
