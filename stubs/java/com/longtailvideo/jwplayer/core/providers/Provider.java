// Stand-in for the JW Player SDK's Provider (not served): a media provider and its controller.
package com.longtailvideo.jwplayer.core.providers;

import com.longtailvideo.jwplayer.player.ExoPlayerController;

public interface Provider {
    ExoPlayerController getController();
}
