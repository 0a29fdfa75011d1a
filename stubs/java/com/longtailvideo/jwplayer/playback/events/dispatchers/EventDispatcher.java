// Stand-in for the JW Player SDK's playback EventDispatcher: hands events to its listeners.
package com.longtailvideo.jwplayer.playback.events.dispatchers;

import com.longtailvideo.jwplayer.playback.events.types.EventType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {

    public interface Listener {

        void onEvent(EventType type, Object event);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void dispatch(EventType type, Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(type, event);
        }
    }
}
