// Stand-in for the JW Player SDK's LifecycleEvent (not served): the host lifecycle events observed.
package com.jwplayer.lifecycle;

public enum LifecycleEvent {
    ON_PAUSE,
    ON_RESUME,
    ON_DESTROY
}
