// Stand-in for the JW Player SDK's QualityLevel: one video rendition.
package com.jwplayer.pub.api.media.adaptive;

public class QualityLevel {
    public final int trackIndex;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String label;

    public QualityLevel(int trackIndex, int bitrate, int width, int height, String label) {
        this.trackIndex = trackIndex;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.label = label;
    }
}
