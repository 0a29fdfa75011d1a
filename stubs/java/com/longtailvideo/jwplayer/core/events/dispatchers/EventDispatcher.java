// Stand-in for the JW Player SDK's EventDispatcher (not served): keeps listeners per event type.
package com.longtailvideo.jwplayer.core.events.dispatchers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher<T> {
    private final Map<T, List<Object>> listeners = new HashMap<>();

    public void addListener(T type, Object listener) {
        List<Object> list = listeners.get(type);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }
}
