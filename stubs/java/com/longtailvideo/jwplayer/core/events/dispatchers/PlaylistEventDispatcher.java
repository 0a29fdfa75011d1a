// Stand-in for the JW Player SDK's PlaylistEventDispatcher: hands playlist events to the listeners
// registered for their type.
package com.longtailvideo.jwplayer.core.events.dispatchers;

import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.core.events.types.PlaylistEventType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlaylistEventDispatcher {
    private final Map<PlaylistEventType, List<VideoPlayerEvents.OnPlaylistItemListener>> listeners = new EnumMap<>(PlaylistEventType.class);

    public void addListener(PlaylistEventType type, VideoPlayerEvents.OnPlaylistItemListener listener) {
        listeners.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void dispatch(PlaylistEventType type, PlaylistItemEvent event) {
        List<VideoPlayerEvents.OnPlaylistItemListener> registered = listeners.get(type);
        if (registered != null) {
            for (VideoPlayerEvents.OnPlaylistItemListener listener : registered) {
                listener.onPlaylistItem(event);
            }
        }
    }
}
