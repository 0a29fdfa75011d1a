// Stand-in for the JW Player SDK's VideoPlayerEvents: the player event listener interfaces.
package com.jwplayer.pub.api.events.listeners;

import com.jwplayer.pub.api.events.PlayEvent;
import com.jwplayer.pub.api.events.PlaylistItemEvent;

public interface VideoPlayerEvents {

    interface OnPlayListener {

        void onPlay(PlayEvent event);
    }

    interface OnPlaylistItemListener {

        void onPlaylistItem(PlaylistItemEvent event);
    }
}
