// Stand-in for the JW Player SDK's ActiveProviderTracker (not served): keeps the listeners told of
// the active provider and its media player.
package com.jwplayer.core.providers;

import com.longtailvideo.jwplayer.core.providers.Provider;
import com.longtailvideo.jwplayer.player.ExoPlayerController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActiveProviderTracker {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public interface Listener extends ExoPlayerController.Listener {
        void attachProvider(Provider provider);
    }
}
