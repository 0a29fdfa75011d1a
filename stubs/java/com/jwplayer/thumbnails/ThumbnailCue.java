// Stand-in for the JW Player SDK's ThumbnailCue: a time range (seconds), its image URL and the
// optional part of the image (#xywh=) that shows it.
package com.jwplayer.thumbnails;

public class ThumbnailCue {
    public final double start;
    public final double end;
    public final String url;
    public final Crop crop;

    public ThumbnailCue(double start, double end, String url, Crop crop) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.crop = crop;
    }

    public static class Crop {
        public final int x;
        public final int y;
        public final int width;
        public final int height;

        public Crop(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }
}
