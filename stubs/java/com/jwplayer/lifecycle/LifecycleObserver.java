// Stand-in for the JW Player SDK's LifecycleObserver (not served): told of host lifecycle events.
package com.jwplayer.lifecycle;

public interface LifecycleObserver {
    default void onPause() {
    }

    default void onResume() {
    }

    default void onDestroy() {
    }
}
