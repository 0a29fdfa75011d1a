/*
 * Turns the track groups of one type into download options carrying a display label, the bitrate
 * as a string, the media type, and the track group with its index, which startDownload later turns
 * back into selection overrides. Video tracks are labelled by height and bitrate, while audio and
 * text tracks get the best name their format offers, with fallback labels fixed at construction.
 */
package com.longtailvideo.jwplayer.offline.tracks;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Tracks;

import com.jwplayer.pub.api.offline.MediaDownloadOption;
import com.jwplayer.pub.api.offline.MediaDownloadType;
import com.longtailvideo.jwplayer.offline.downloader.TrackDownloadOption;
import com.longtailvideo.jwplayer.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ExoTrackConverter
{
  private final String unknownAudioLabel;
  private final String unknownTextLabel;
  
  public ExoTrackConverter(String unknownAudioLabel, String unknownTextLabel)
  {
    this.unknownAudioLabel = unknownAudioLabel;
    this.unknownTextLabel = unknownTextLabel;
  }
  
  // type is one of C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO and C.TRACK_TYPE_TEXT.
  public final List<MediaDownloadOption> toDownloadOptions(Tracks tracks, int type)
  {
    List<MediaDownloadOption> options = new ArrayList<>();
    Iterator<Tracks.Group> groups = tracks.getGroups().iterator();
    while (groups.hasNext())
    {
      Tracks.Group trackGroup = groups.next();
      if (trackGroup.getType() == type) {
        // Each track of a matching group becomes its own option, in group order, so one adaptive
        // group yields one option per rendition.
        for (int i = 0; i < trackGroup.length; i++)
        {
          Format format = trackGroup.getTrackFormat(i);
          if (type == C.TRACK_TYPE_VIDEO)
          {
            // Tracks with unknown height (Format.NO_VALUE, -1) are left out. Example: height 720
            // and bitrate 2500000 give "720p (2500kbps)", while an unknown bitrate of -1 gives
            // 0kbps because integer division truncates toward zero.
            if (format.height >= 0)
            {
              int kbps = format.bitrate / 1000;
              String videoLabel = format.height + "p" + " (" + kbps + "kbps)";
              options.add(new TrackDownloadOption(videoLabel, String.valueOf(format.bitrate), MediaDownloadType.VIDEO, trackGroup.getMediaTrackGroup(), i));
            }
          }
          else if (type == C.TRACK_TYPE_AUDIO)
          {
            // Labels go by priority: explicit label, then the language's display name from
            // LanguageUtils (with the fallback passed along), then the track id, then the fallback
            // itself.
            String audioLabel = unknownAudioLabel;
            if (format.label != null) {
              audioLabel = format.label;
            } else if (format.language != null) {
              audioLabel = LanguageUtils.getLanguageName(format.language, unknownAudioLabel);
            } else if (format.id != null) {
              audioLabel = format.id;
            }
            options.add(new TrackDownloadOption(audioLabel, String.valueOf(format.bitrate), MediaDownloadType.AUDIO, trackGroup.getMediaTrackGroup(), i));
          }
          else if (type == C.TRACK_TYPE_TEXT)
          {
            // Text tracks follow the same label order as audio, with their own fallback.
            String textLabel = unknownTextLabel;
            if (format.label != null) {
              textLabel = format.label;
            } else if (format.language != null) {
              textLabel = LanguageUtils.getLanguageName(format.language, unknownTextLabel);
            } else if (format.id != null) {
              textLabel = format.id;
            }
            options.add(new TrackDownloadOption(textLabel, String.valueOf(format.bitrate), MediaDownloadType.TEXT, trackGroup.getMediaTrackGroup(), i));
          }
        }
      }
    }
    return options;
  }
}
