// Stand-in for the JW Player SDK's MetadataCueParsedController: metadata of an item that is
// preloaded for the current position is held back until its playback starts.
package com.longtailvideo.jwplayer.metadata.controllers;

public class MetadataCueParsedController {
    public boolean preloadCurrentItem;
    private boolean started;

    public void onPlaybackStarted() {
        started = true;
    }

    public void onPlaybackCompleted() {
        started = false;
    }

    public boolean shouldReportMetadata() {
        return started || !preloadCurrentItem;
    }
}
