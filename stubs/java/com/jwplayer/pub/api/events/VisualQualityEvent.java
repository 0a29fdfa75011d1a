// Stand-in for the JW Player SDK's VisualQualityEvent: why the rendition changed.
package com.jwplayer.pub.api.events;

public class VisualQualityEvent {

    public enum Reason {
        AUTO
    }
}
