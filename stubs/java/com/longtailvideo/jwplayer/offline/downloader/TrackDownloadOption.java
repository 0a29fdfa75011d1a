package com.longtailvideo.jwplayer.offline.downloader;

import androidx.media3.common.TrackGroup;

import com.jwplayer.pub.api.offline.MediaDownloadOption;
import com.jwplayer.pub.api.offline.MediaDownloadType;

/**
 * Stand-in for the JW Player SDK's TrackDownloadOption: a download option that remembers the
 * track group and index it was built from.
 */
public class TrackDownloadOption
  extends MediaDownloadOption
{
  public final TrackGroup trackGroup;
  public final int trackIndex;

  public TrackDownloadOption(String label, String value, MediaDownloadType type, TrackGroup trackGroup, int trackIndex)
  {
    super(label, value, type);
    this.trackGroup = trackGroup;
    this.trackIndex = trackIndex;
  }
}
