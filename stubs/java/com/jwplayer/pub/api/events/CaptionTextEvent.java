// Stand-in for the JW Player SDK's CaptionTextEvent: the caption texts now on screen.
package com.jwplayer.pub.api.events;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.media.captions.CaptionText;

import java.util.List;

public class CaptionTextEvent {
    public final JWPlayer player;
    public final List<CaptionText> captionTexts;

    public CaptionTextEvent(JWPlayer player, List<CaptionText> captionTexts) {
        this.player = player;
        this.captionTexts = captionTexts;
    }
}
