// Stand-in for the JW Player SDK's StartListener.
package com.longtailvideo.jwplayer.listeners;

public interface StartListener {

    void onStarted();
}
