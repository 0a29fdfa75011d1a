// Stand-in for the JW Player SDK's PositionWorker (not served): while started, polls the ad
// player's position every 100 ms on the main looper into the ad handler's progress.
package com.jwplayer.media.workers;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.ima.AbstractImaAdHandler;
import com.longtailvideo.jwplayer.player.MediaPlayer2;

public class PositionWorker implements Runnable {
    private static final long INTERVAL_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer2 mediaPlayer;
    private final AbstractImaAdHandler adHandler;

    public PositionWorker(MediaPlayer2 mediaPlayer, AbstractImaAdHandler adHandler) {
        this.mediaPlayer = mediaPlayer;
        this.adHandler = adHandler;
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (mediaPlayer != null && adHandler != null) {
            adHandler.updateProgress(new VideoProgressUpdate(mediaPlayer.getPosition(), mediaPlayer.getDuration()));
        }
        handler.postDelayed(this, INTERVAL_MS);
    }
}
