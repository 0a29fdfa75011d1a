// Stand-in for the JW Player SDK's ResumeObserver (not served).
package com.jwplayer.lifecycle;

public interface ResumeObserver extends LifecycleObserver {
    @Override
    void onResume();
}
