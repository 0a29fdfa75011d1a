// Stand-in for the JW Player SDK's PlaylistItem: the side tracks of one item.
package com.jwplayer.pub.api.media.playlists;

import com.jwplayer.pub.api.media.captions.Caption;

import java.util.List;

public class PlaylistItem {
    private final List<Caption> tracks;

    public PlaylistItem(List<Caption> tracks) {
        this.tracks = tracks;
    }

    public List<Caption> getTracks() {
        return tracks;
    }
}
