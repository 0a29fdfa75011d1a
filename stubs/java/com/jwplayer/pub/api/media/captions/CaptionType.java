// Stand-in for the JW Player SDK's CaptionType: the kinds of side tracks of a playlist item.
package com.jwplayer.pub.api.media.captions;

public enum CaptionType {
    CAPTIONS,
    THUMBNAILS
}
