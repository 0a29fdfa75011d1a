// Stand-in for the JW Player SDK's LifecycleEventDispatcher (not served): forwards an AndroidX
// lifecycle's pause, resume and destroy events to the observers registered for them.
package com.jwplayer.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleEventDispatcher implements LifecycleEventObserver {
    private final Lifecycle lifecycle;
    private final Map<LifecycleEvent, List<LifecycleObserver>> observers = new EnumMap<>(LifecycleEvent.class);

    public LifecycleEventDispatcher(Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        for (LifecycleEvent event : LifecycleEvent.values()) {
            observers.put(event, new CopyOnWriteArrayList<>());
        }
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void addObserver(LifecycleEvent event, LifecycleObserver observer) {
        observers.get(event).add(observer);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_PAUSE:
                for (LifecycleObserver observer : observers.get(LifecycleEvent.ON_PAUSE)) {
                    observer.onPause();
                }
                break;
            case ON_RESUME:
                for (LifecycleObserver observer : observers.get(LifecycleEvent.ON_RESUME)) {
                    observer.onResume();
                }
                break;
            case ON_DESTROY:
                for (LifecycleObserver observer : observers.get(LifecycleEvent.ON_DESTROY)) {
                    observer.onDestroy();
                }
                break;
            default:
        }
    }
}
