// Stand-in for the JW Player SDK's com.jwplayer.lifecycle.PauseObserver.
package com.jwplayer.lifecycle;

public interface PauseObserver extends LifecycleObserver {

    void onPause();
}
