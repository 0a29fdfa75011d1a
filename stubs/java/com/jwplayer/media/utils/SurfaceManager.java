// Stand-in for the JW Player SDK's SurfaceManager (not served): keeps the surface listeners.
package com.jwplayer.media.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurfaceManager {
    private final List<SurfaceListener> listeners = new CopyOnWriteArrayList<>();

    public void addSurfaceListener(SurfaceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
