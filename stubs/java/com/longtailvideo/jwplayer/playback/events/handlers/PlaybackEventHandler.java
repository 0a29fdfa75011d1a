// Stand-in for the JW Player SDK's PlaybackEventHandler: holds the cache of reported exceptions.
package com.longtailvideo.jwplayer.playback.events.handlers;

import com.longtailvideo.jwplayer.playback.events.errors.ExceptionCache;

public class PlaybackEventHandler {
    public final ExceptionCache exceptionCache = new ExceptionCache();
}
