// Stand-in for the JW Player SDK's PlaylistItemJsonHelper: reads a playlist item's "tracks" from
// the web player's JSON.
package com.jwplayer.api.json.helpers;

import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistItemJsonHelper {

    public PlaylistItem parseJsonString(String json) throws JSONException {
        return parseJsonObject(new JSONObject(json));
    }

    public PlaylistItem parseJsonObject(JSONObject json) throws JSONException {
        List<Caption> tracks = new ArrayList<>();
        JSONArray array = json.optJSONArray("tracks");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject track = array.getJSONObject(i);
            CaptionType kind;
            try {
                kind = CaptionType.valueOf(track.optString("kind", "captions").toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                // Kinds this player does not read (chapters, metadata...) are left out.
                continue;
            }
            tracks.add(new Caption.Builder().file(track.getString("file")).label(track.optString("label", null)).kind(kind).build());
        }
        return new PlaylistItem(tracks);
    }
}
