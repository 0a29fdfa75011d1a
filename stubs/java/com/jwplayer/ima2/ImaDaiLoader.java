// Stand-in for the JW Player SDK's ImaDaiLoader (not served): only its callback types are used.
package com.jwplayer.ima2;

public final class ImaDaiLoader {
    private ImaDaiLoader() {
    }

    public interface StreamCallback {
        void onStreamLoaded(StreamData streamData);
    }

    public interface Logger {
        void log(String message);
    }
}
