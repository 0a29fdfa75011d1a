// Stand-in for the JW Player SDK's ViewabilityEventType (not served): no value is named by the ad glue.
package com.longtailvideo.jwplayer.core.events.types;

public enum ViewabilityEventType {
}
