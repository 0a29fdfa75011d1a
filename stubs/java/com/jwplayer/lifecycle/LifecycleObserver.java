// Stand-in for the JW Player SDK's com.jwplayer.lifecycle.LifecycleObserver: told when the host is destroyed.
package com.jwplayer.lifecycle;

public interface LifecycleObserver {

    default void onDestroy() {
    }
}
