// Stand-in for the JW Player SDK's CaptionsWebTrigger: tells the web player the caption tracks and
// the selected one (the web player implements this).
package com.longtailvideo.jwplayer.playback.captions;

import com.jwplayer.pub.api.media.captions.Caption;

import java.util.List;

public interface CaptionsWebTrigger {

    void onCaptionsList(List<Caption> captions, int currentIndex);

    void onCaptionsChanged(int currentIndex);
}
