// Stand-in for the JW Player SDK's AdPosition (not served): where in the content a break plays.
package com.jwplayer.pub.api.media.ads;

import java.util.Locale;

public enum AdPosition {
    PRE,
    MID,
    POST,
    UNKNOWN;

    /** An offset in seconds (0 pre, -1 post, else mid) or a position name; anything else is UNKNOWN. */
    public static AdPosition fromString(String value) {
        try {
            double offset = Double.parseDouble(value);
            return offset == 0 ? PRE : offset < 0 ? POST : MID;
        } catch (NumberFormatException | NullPointerException e) {
            for (AdPosition position : values()) {
                if (position.name().equalsIgnoreCase(value)) {
                    return position;
                }
            }
            return UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
