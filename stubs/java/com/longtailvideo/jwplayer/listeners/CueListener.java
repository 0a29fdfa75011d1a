// Stand-in for the JW Player SDK's CueListener: text cues of the playing media.
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.text.CueGroup;

public interface CueListener {

    void onCues(CueGroup cueGroup);
}
