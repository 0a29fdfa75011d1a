// Stand-in for the JW Player SDK's CaptionTextConverter: turns media3 text cues into caption texts.
package com.jwplayer.pub.api.media.captions;

import androidx.media3.common.text.Cue;

import java.util.ArrayList;
import java.util.List;

public class CaptionTextConverter {

    public List<CaptionText> convertCues(List<Cue> cues) {
        List<CaptionText> texts = new ArrayList<>();
        for (Cue cue : cues) {
            if (cue.text != null) {
                texts.add(new CaptionText(cue.text.toString()));
            }
        }
        return texts;
    }
}
