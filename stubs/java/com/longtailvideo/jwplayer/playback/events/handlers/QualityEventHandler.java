// Stand-in for the JW Player SDK's QualityEventHandler: the track controller of the current player.
package com.longtailvideo.jwplayer.playback.events.handlers;

import com.longtailvideo.jwplayer.player.TrackController;

public class QualityEventHandler {
    public TrackController trackController;
}
