// Stand-in for the JW Player SDK's WebPlayer (not served): the members the ad glue calls.
package com.longtailvideo.jwplayer.core;

import com.jwplayer.pub.api.media.markers.CueMarker;

import java.util.List;

public interface WebPlayer {
    void notifyPlayStarted();

    void setCueMarkers(List<CueMarker> cueMarkers);
}
