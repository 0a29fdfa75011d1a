// Stand-in for the JW Player SDK's PlaylistEventType.
package com.longtailvideo.jwplayer.core.events.types;

public enum PlaylistEventType {
    PLAYLIST_ITEM
}
