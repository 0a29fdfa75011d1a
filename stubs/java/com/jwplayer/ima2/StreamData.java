// Stand-in for the JW Player SDK's StreamData (not served): a loaded DAI stream.
package com.jwplayer.ima2;

public final class StreamData {
    public final String url;
    public final boolean isDai;
    /** One of media3's C.CONTENT_TYPE_* values. */
    public final int streamType;

    public StreamData(String url, boolean isDai, int streamType) {
        this.url = url;
        this.isDai = isDai;
        this.streamType = streamType;
    }
}
