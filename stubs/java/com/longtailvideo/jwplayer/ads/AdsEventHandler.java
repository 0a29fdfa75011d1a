// Stand-in for the JW Player SDK's AdsEventHandler (not served): receives ad descriptions.
package com.longtailvideo.jwplayer.ads;

public interface AdsEventHandler {
    void notifyAdEvent(String adDescription);

    void notifyAdBreakEnd(String adDescription);
}
