package com.longtailvideo.jwplayer.offline.tracks;

import androidx.media3.common.Format;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.offline.DownloadHelper;

/**
 * Stand-in for the JW Player SDK's FormatFilter: finds the format that carries DRM data in a
 * prepared download helper.
 */
public class FormatFilter
{
  // The first format of any period with DRM init data, or null when the content is clear.
  public static Format getDrmFormat(DownloadHelper helper)
  {
    for (int period = 0; period < helper.getPeriodCount(); period++)
    {
      for (Tracks.Group group : helper.getTracks(period).getGroups())
      {
        for (int i = 0; i < group.length; i++)
        {
          Format format = group.getTrackFormat(i);
          if (format.drmInitData != null)
          {
            return format;
          }
        }
      }
    }
    return null;
  }
}
