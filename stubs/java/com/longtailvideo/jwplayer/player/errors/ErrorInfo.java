// Stand-in for the JW Player SDK's ErrorInfo: the key and code a playback error is reported with.
package com.longtailvideo.jwplayer.player.errors;

public class ErrorInfo {
    public final String exceptionKey;
    public final int code;

    public ErrorInfo(String exceptionKey, int code) {
        this.exceptionKey = exceptionKey;
        this.code = code;
    }
}
