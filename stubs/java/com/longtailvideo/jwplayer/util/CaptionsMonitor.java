// Stand-in for the JW Player SDK's CaptionsMonitor: logs the cues shown.
package com.longtailvideo.jwplayer.util;

import android.util.Log;

import androidx.media3.common.text.Cue;

import java.util.List;

public class CaptionsMonitor {

    public static void captionsMonitor(List<Cue> cues) {
        Log.v("JWPlayer", cues.size() + " caption cues");
    }
}
