// Stand-in for the JW Player SDK's InternalEventDispatcher (not served): the player's own dispatcher.
package com.longtailvideo.jwplayer.core.events.dispatchers;

public class InternalEventDispatcher<T> extends EventDispatcher<T> {
}
