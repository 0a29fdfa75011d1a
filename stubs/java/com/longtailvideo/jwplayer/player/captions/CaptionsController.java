// Stand-in for the JW Player SDK's CaptionsController: the caption list of a media player, "off"
// first, then one entry per text track; captions[i] is text track i - 1.
package com.longtailvideo.jwplayer.player.captions;

import androidx.media3.common.Format;

import com.jwplayer.pub.api.media.captions.Caption;
import com.longtailvideo.jwplayer.playback.captions.CaptionsWebTrigger;
import com.longtailvideo.jwplayer.playback.events.handlers.PlaybackEventHandler;
import com.longtailvideo.jwplayer.player.MediaPlayer2;
import com.longtailvideo.jwplayer.util.localization.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

public class CaptionsController {
    public List<Caption> captions = new ArrayList<>();
    public int currentIndex;
    public int selectedTrack = -1;
    public final MediaPlayer2 mediaPlayer;
    public final CaptionsWebTrigger captionsListener;
    private final Caption off;
    private final String selectedLabel;

    /** selectedLabel is the label of the caption to select once the text tracks are known. */
    public CaptionsController(LocalizedStrings localizedStrings, MediaPlayer2 mediaPlayer, PlaybackEventHandler playbackEventHandler, CaptionsWebTrigger captionsWebTrigger, String selectedLabel) {
        this.mediaPlayer = mediaPlayer;
        this.captionsListener = captionsWebTrigger;
        this.selectedLabel = selectedLabel;
        this.off = new Caption.Builder().label(localizedStrings.getDefaultCaptionLabel()).build();
        captions.add(off);
    }

    public void setTextFormats(List<Format> textFormats) {
        captions = new ArrayList<>();
        captions.add(off);
        currentIndex = 0;
        for (Format format : textFormats) {
            String label = format.label != null ? format.label : format.language;
            captions.add(new Caption.Builder().label(label).build());
            if (currentIndex == 0 && label != null && label.equals(selectedLabel)) {
                currentIndex = captions.size() - 1;
            }
        }
        selectedTrack = currentIndex - 1;
    }

    public void setCurrentCaption(int index) {
        currentIndex = index;
        selectedTrack = index - 1;
        mediaPlayer.selectTrack(2, selectedTrack);
        captionsListener.onCaptionsChanged(index);
    }
}
