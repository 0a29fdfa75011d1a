package com.jwplayer.pub.api.offline;

/**
 * Stand-in for the JW Player SDK's MediaDownloadOption: one track choice offered to the user.
 */
public class MediaDownloadOption
{
  private final String label;
  private final String value;
  private final MediaDownloadType type;

  public MediaDownloadOption(String label, String value, MediaDownloadType type)
  {
    this.label = label;
    this.value = value;
    this.type = type;
  }

  public String getLabel()
  {
    return label;
  }
}
