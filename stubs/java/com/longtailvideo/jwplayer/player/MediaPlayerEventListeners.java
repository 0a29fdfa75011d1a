// Part of the stand-in for the JW Player SDK's MediaPlayer2: the listeners its player events go to.
package com.longtailvideo.jwplayer.player;

import com.longtailvideo.jwplayer.listeners.CueListener;
import com.longtailvideo.jwplayer.listeners.MetadataListener;
import com.longtailvideo.jwplayer.listeners.PlayerStateListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.listeners.VideoSizeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaPlayerEventListeners {
    final List<PlayerStateListener> stateListeners = new CopyOnWriteArrayList<>();
    final List<CueListener> cueListeners = new CopyOnWriteArrayList<>();
    final List<TimelineListener> timelineListeners = new CopyOnWriteArrayList<>();
    final List<VideoSizeListener> videoSizeListeners = new CopyOnWriteArrayList<>();
    MetadataListener metadataListener;

    public void addListener(PlayerStateListener listener) {
        stateListeners.add(listener);
    }

    public void addListener(CueListener listener) {
        cueListeners.add(listener);
    }

    public void addListener(TimelineListener listener) {
        timelineListeners.add(listener);
    }

    public void addListener(VideoSizeListener listener) {
        videoSizeListeners.add(listener);
    }

    public void removeListener(PlayerStateListener listener) {
        stateListeners.remove(listener);
    }

    public void removeListener(CueListener listener) {
        cueListeners.remove(listener);
    }

    public void removeListener(TimelineListener listener) {
        timelineListeners.remove(listener);
    }

    public void removeListener(VideoSizeListener listener) {
        videoSizeListeners.remove(listener);
    }

    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }
}
