// Stand-in for the JW Player SDK's AdBreakJsonHelper (not served): ad breaks from a JSON array of
// {"tag": ..., "offset": ...} objects.
package com.jwplayer.api.json.helpers;

import com.jwplayer.pub.api.media.ads.AdBreak;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdBreakJsonHelper {
    public List<AdBreak> listFromJson(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<AdBreak> adBreaks = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            adBreaks.add(new AdBreak.Builder().tag(item.getString("tag")).offset(item.optString("offset", "")).build());
        }
        return adBreaks;
    }
}
