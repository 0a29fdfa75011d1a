// Stand-in for the JW Player SDK's AdvertisingEventType (not served): no value is named by the ad glue.
package com.longtailvideo.jwplayer.core.events.types;

public enum AdvertisingEventType {
}
