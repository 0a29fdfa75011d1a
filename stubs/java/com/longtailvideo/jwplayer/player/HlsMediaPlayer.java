// Stand-in for the JW Player SDK's HlsMediaPlayer: a MediaPlayer2 for HLS that remembers which
// rendition it plays (-1 until one is known).
package com.longtailvideo.jwplayer.player;

import androidx.media3.exoplayer.ExoPlayer;

public class HlsMediaPlayer extends MediaPlayer2 {
    public int currentQualityIndex = -1;

    public HlsMediaPlayer(ExoPlayer exoPlayer) {
        super(exoPlayer);
    }
}
