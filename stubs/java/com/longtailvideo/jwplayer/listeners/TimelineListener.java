// Stand-in for the JW Player SDK's TimelineListener: a new timeline with the current manifest.
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.Timeline;

public interface TimelineListener {

    void onTimelineChanged(Timeline timeline, Object manifest, int reason);
}
