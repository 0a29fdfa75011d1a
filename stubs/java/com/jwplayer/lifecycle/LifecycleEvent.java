// Stand-in for the JW Player SDK's com.jwplayer.lifecycle.LifecycleEvent: the host lifecycle events observers register for.
package com.jwplayer.lifecycle;

public enum LifecycleEvent {
    ON_PAUSE,
    ON_RESUME,
    ON_DESTROY
}
