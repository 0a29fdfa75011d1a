// Stand-in for the JW Player SDK's com.jwplayer.lifecycle.LifecycleEventDispatcher: relays an
// AndroidX Lifecycle's pause, resume and destroy events to the observers registered for them.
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
        lifecycle.addObserver(this);
    }

    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    public void addObserver(LifecycleEvent event, LifecycleObserver observer) {
        observers.get(event).add(observer);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            for (LifecycleObserver observer : observers.get(LifecycleEvent.ON_PAUSE)) {
                ((PauseObserver) observer).onPause();
            }
        } else if (event == Lifecycle.Event.ON_RESUME) {
            for (LifecycleObserver observer : observers.get(LifecycleEvent.ON_RESUME)) {
                ((ResumeObserver) observer).onResume();
            }
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            for (LifecycleObserver observer : observers.get(LifecycleEvent.ON_DESTROY)) {
                observer.onDestroy();
            }
        }
    }
}
