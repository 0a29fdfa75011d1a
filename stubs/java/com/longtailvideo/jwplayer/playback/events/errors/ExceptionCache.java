// Stand-in for the JW Player SDK's ExceptionCache: reported exceptions by id.
package com.longtailvideo.jwplayer.playback.events.errors;

import java.util.HashMap;
import java.util.Map;

public class ExceptionCache {
    public final Map<Integer, Exception> exceptions = new HashMap<>();
    public int nextId;
}
