package com.jwplayer.pub.api.offline;

import java.util.List;

/**
 * Stand-in for the JW Player SDK's MediaDownloadResultListener: the calls the offline downloader
 * makes on it.
 */
public interface MediaDownloadResultListener
{
  void onDownloadOptionsAvailable(List<MediaDownloadOption> videoOptions, List<MediaDownloadOption> audioOptions, List<MediaDownloadOption> textOptions);

  void onDownloadUpdate(String mediaId, float percentDownloaded);

  void onDownloadComplete(String mediaId);

  void onMediaDownloadFailed(Exception exception);
}
