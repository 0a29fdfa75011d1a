// Stand-in for the JW Player SDK's SeekRangeEvent: a new seekable range.
package com.jwplayer.events.internal.model;

import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.ui.models.SeekRange;

public class SeekRangeEvent {
    public final JWPlayer player;
    public final SeekRange seekRange;

    public SeekRangeEvent(JWPlayer player, SeekRange seekRange) {
        this.player = player;
        this.seekRange = seekRange;
    }
}
