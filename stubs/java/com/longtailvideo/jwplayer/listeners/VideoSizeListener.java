// Stand-in for the JW Player SDK's VideoSizeListener.
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.VideoSize;

public interface VideoSizeListener {

    void onVideoSizeChanged(VideoSize videoSize);
}
