// Stand-in for the JW Player SDK's InternalEventType.
package com.jwplayer.events.internal.model;

public enum InternalEventType {
    SEEK_RANGE
}
