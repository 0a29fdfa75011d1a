// Stand-in for the JW Player SDK's InPlaylistTimedMetadataController: reports each #EXT-X-DATERANGE
// tag of an HLS media playlist once, as the playlist is reloaded.
package com.longtailvideo.jwplayer.metadata.controllers;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.hls.HlsManifest;

import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.player.HlsMediaPlayer;

import java.util.HashSet;
import java.util.Set;

public class InPlaylistTimedMetadataController implements TimelineListener {

    public interface Listener {

        void onDateRange(String tag);
    }

    public HlsMediaPlayer hlsMediaPlayer;
    private final Listener listener;
    private final Set<String> reported = new HashSet<>();

    public InPlaylistTimedMetadataController(Listener listener) {
        this.listener = listener;
    }

    public void reset() {
        reported.clear();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        if (manifest instanceof HlsManifest) {
            for (String tag : ((HlsManifest) manifest).mediaPlaylist.tags) {
                if (tag.startsWith("#EXT-X-DATERANGE") && reported.add(tag)) {
                    listener.onDateRange(tag);
                }
            }
        }
    }
}
