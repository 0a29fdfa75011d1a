// Stand-in for the JW Player SDK's PlaylistItemEvent: the playlist item that became current.
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

public class PlaylistItemEvent {
    public final JWPlayer player;
    private final PlaylistItem playlistItem;

    public PlaylistItemEvent(JWPlayer player, PlaylistItem playlistItem) {
        this.player = player;
        this.playlistItem = playlistItem;
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }
}
