// Stand-in for the JW Player SDK's playback EventType.
package com.longtailvideo.jwplayer.playback.events.types;

public enum EventType {
    CAPTION_TEXT
}
