// Stand-in for the JW Player SDK's PlaylistItem: the title and file a download stores, and the
// side tracks of one item.
package com.jwplayer.pub.api.media.playlists;

import com.jwplayer.pub.api.media.captions.Caption;

import java.util.List;

public class PlaylistItem {
    private String title;
    private String file;
    private List<Caption> tracks;

    public PlaylistItem(String title, String file) {
        this.title = title;
        this.file = file;
    }

    public PlaylistItem(List<Caption> tracks) {
        this.tracks = tracks;
    }

    public String getTitle() {
        return title;
    }

    public String getFile() {
        return file;
    }

    public List<Caption> getTracks() {
        return tracks;
    }
}
