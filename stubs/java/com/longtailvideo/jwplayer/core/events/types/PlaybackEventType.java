// Stand-in for the JW Player SDK's PlaybackEventType (not served).
package com.longtailvideo.jwplayer.core.events.types;

public enum PlaybackEventType {
    PLAY
}
