// Stand-in for the JW Player SDK's com.jwplayer.core.providers.SurfaceListener: a provider that
// can hold the video surface with its player controller.
package com.jwplayer.core.providers;

import com.longtailvideo.jwplayer.player.ExoPlayerController;

public interface SurfaceListener {

    ExoPlayerController getExoPlayerController();

    void releaseController();
}
