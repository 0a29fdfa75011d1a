package com.jwplayer.pub.api.offline;

/**
 * Stand-in for the JW Player SDK's MediaDownloadType: the kind of track a download option picks.
 */
public enum MediaDownloadType
{
  VIDEO, AUDIO, TEXT
}
