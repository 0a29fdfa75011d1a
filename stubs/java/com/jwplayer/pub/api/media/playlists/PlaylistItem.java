package com.jwplayer.pub.api.media.playlists;

/**
 * Stand-in for the JW Player SDK's PlaylistItem: the media title and file a download stores.
 */
public class PlaylistItem
{
  private final String title;
  private final String file;

  public PlaylistItem(String title, String file)
  {
    this.title = title;
    this.file = file;
  }

  public String getTitle()
  {
    return title;
  }

  public String getFile()
  {
    return file;
  }
}
