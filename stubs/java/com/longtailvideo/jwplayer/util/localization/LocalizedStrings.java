// Stand-in for the JW Player SDK's LocalizedStrings: the texts of the player's "localization"
// setting, with English defaults.
package com.longtailvideo.jwplayer.util.localization;

import org.json.JSONObject;

public class LocalizedStrings {
    private final JSONObject localization;

    public LocalizedStrings(JSONObject localization) {
        this.localization = localization;
    }

    public String getDefaultCaptionLabel() {
        return localization.optString("off", "Off");
    }
}
