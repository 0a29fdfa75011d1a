// Stand-in for the JW Player SDK's com.jwplayer.lifecycle.ResumeObserver.
package com.jwplayer.lifecycle;

public interface ResumeObserver extends LifecycleObserver {

    void onResume();
}
