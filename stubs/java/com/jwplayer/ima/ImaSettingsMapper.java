// Stand-in for the JW Player SDK's ImaSettingsMapper (not served): IMA settings from the parsed
// settings JSON (its "language").
package com.jwplayer.ima;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import org.json.JSONObject;

public final class ImaSettingsMapper {
    private ImaSettingsMapper() {
    }

    public static ImaSdkSettings toSdkSettings(ImaSdkFactory factory, JSONObject settings) {
        ImaSdkSettings sdkSettings = factory.createImaSdkSettings();
        sdkSettings.setLanguage(settings.optString("language", null));
        return sdkSettings;
    }
}
