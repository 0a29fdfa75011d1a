// Stand-in for the JW Player SDK's PlaylistEventType (not served).
package com.longtailvideo.jwplayer.core.events.types;

public enum PlaylistEventType {
    PLAYLIST_ITEM
}
