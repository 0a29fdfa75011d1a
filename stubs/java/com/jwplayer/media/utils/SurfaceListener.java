// Stand-in for the JW Player SDK's SurfaceListener (not served): told when the video surface goes.
package com.jwplayer.media.utils;

public interface SurfaceListener {
    void onSurfaceDetached();

    void onSurfaceDestroyed();
}
