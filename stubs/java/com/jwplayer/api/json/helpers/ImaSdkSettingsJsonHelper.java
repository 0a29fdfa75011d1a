// Stand-in for the JW Player SDK's ImaSdkSettingsJsonHelper (not served): parses the settings JSON.
package com.jwplayer.api.json.helpers;

import org.json.JSONException;
import org.json.JSONObject;

public class ImaSdkSettingsJsonHelper {
    public JSONObject parseJson(String json) throws JSONException {
        return new JSONObject(json);
    }
}
