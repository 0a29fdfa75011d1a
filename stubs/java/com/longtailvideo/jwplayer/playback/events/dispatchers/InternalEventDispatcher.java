// Stand-in for the JW Player SDK's InternalEventDispatcher: hands internal events to its listeners.
package com.longtailvideo.jwplayer.playback.events.dispatchers;

import com.jwplayer.events.internal.model.InternalEventType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InternalEventDispatcher {

    public interface Listener {

        void onEvent(InternalEventType type, Object event);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void dispatch(InternalEventType type, Object event) {
        for (Listener listener : listeners) {
            listener.onEvent(type, event);
        }
    }
}
