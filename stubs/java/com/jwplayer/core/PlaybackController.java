// Stand-in for the JW Player SDK's PlaybackController (not served): the controls the ad glue calls.
package com.jwplayer.core;

public interface PlaybackController {
    void play();

    void pause();

    /** Position in seconds. */
    void seek(double position);
}
