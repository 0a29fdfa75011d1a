package com.jwplayer.api.parsing.json;

import com.jwplayer.pub.api.media.playlists.PlaylistItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JW Player SDK's PlaylistItemJsonHelper: writes a playlist item as JSON.
 */
public class PlaylistItemJsonHelper
{
  public JSONObject toJson(PlaylistItem item)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.putOpt("title", item.getTitle());
      json.putOpt("file", item.getFile());
    }
    catch (JSONException e)
    {
      throw new IllegalStateException(e);
    }
    return json;
  }
}
