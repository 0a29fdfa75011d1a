// Stand-in for the JW Player SDK's PauseObserver (not served).
package com.jwplayer.lifecycle;

public interface PauseObserver extends LifecycleObserver {
    @Override
    void onPause();
}
