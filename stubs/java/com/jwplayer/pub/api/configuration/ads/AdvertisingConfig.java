// Stand-in for the JW Player SDK's AdvertisingConfig (not served): base of the ad configurations.
package com.jwplayer.pub.api.configuration.ads;

public abstract class AdvertisingConfig {
}
