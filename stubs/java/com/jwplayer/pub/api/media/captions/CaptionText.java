// Stand-in for the JW Player SDK's CaptionText: the text of one caption cue.
package com.jwplayer.pub.api.media.captions;

public class CaptionText {
    public final String text;

    public CaptionText(String text) {
        this.text = text;
    }
}
