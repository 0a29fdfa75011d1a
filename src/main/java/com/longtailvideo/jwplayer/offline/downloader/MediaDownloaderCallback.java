/*
 * Handles the result of preparing a DownloadHelper for a media item. Content without a DRM format
 * goes straight to offering track choices; protected content must carry its scheme data in the
 * manifest, and then an offline license is fetched first by preparing a second helper for the same
 * item with a LicenseDownloaderCallback. The license callback stores the key set id on the
 * downloader before offering choices, so the later download request carries it. Every failure
 * reaches the downloader's result listener.
 */
package com.longtailvideo.jwplayer.offline.downloader;

import android.content.Context;

import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.util.Log;
import androidx.media3.exoplayer.offline.DownloadHelper;

import com.longtailvideo.jwplayer.offline.license.LicenseCallback;
import com.longtailvideo.jwplayer.offline.license.LicenseDownloader;
import com.longtailvideo.jwplayer.offline.download.license.LicenseDownloaderCallback;
import com.longtailvideo.jwplayer.offline.tracks.FormatFilter;

import java.io.IOException;

public final class MediaDownloaderCallback
  implements DownloadHelper.Callback
{
  final MediaDownloader downloader;
  final Context context;
  
  public MediaDownloaderCallback(MediaDownloader downloader, Context context)
  {
    this.downloader = downloader;
    this.context = context;
  }
  
  @Override
  public final void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable)
  {
    Format format = FormatFilter.getDrmFormat(helper);
    if (format == null)
    {
      MediaDownloader.offerDownloadOptions(downloader, context);
      return;
    }
    DrmInitData drmInitData = format.drmInitData;
    boolean hasSchemeData = false;
    // At least one scheme entry with actual data is needed; if the manifest only signals DRM
    // without data, the download is refused with UnsupportedOperationException.
    for (int i = 0; i < drmInitData.schemeDataCount; i++)
    {
      if (drmInitData.get(i).hasData())
      {
        hasSchemeData = true;
        break;
      }
    }
    if (!hasSchemeData)
    {
      Log.e("MediaDownloader", "Downloading content where DRM scheme data is not located in the manifest is not supported");
      downloader.resultListener.onMediaDownloadFailed(new UnsupportedOperationException("Downloading content where DRM scheme data is not located in the manifest is not supported"));
      return;
    }
    LicenseDownloader licenseDownloader = downloader.licenseDownloader;
    LicenseCallback callback = new LicenseCallback()
    {
      @Override
      public final void onLicenseDownloaded(byte[] keySetId)
      {
        MediaDownloaderCallback.this.downloader.keySetId = keySetId;
        MediaDownloader.offerDownloadOptions(MediaDownloaderCallback.this.downloader, MediaDownloaderCallback.this.context);
      }
      
      @Override
      public final void onLicenseDownloadFailed(Exception exception)
      {
        MediaDownloaderCallback.this.downloader.resultListener.onMediaDownloadFailed(exception);
      }
    };
    // The media item and callback are set on the shared license downloader before the second
    // prepare starts.
    licenseDownloader.mediaItem = downloader.mediaItem;
    licenseDownloader.callback = callback;
    DownloadHelper.forMediaItem(context, licenseDownloader.mediaItem, licenseDownloader.renderersFactory, licenseDownloader.dataSourceFactory).prepare(new LicenseDownloaderCallback(licenseDownloader));
  }

  @Override
  public final void onPrepareError(DownloadHelper helper, IOException e)
  {
    String message = "Failed to start download";
    // Live content only changes the log message; the listener receives the original exception in
    // both cases.
    boolean liveContent = e instanceof DownloadHelper.LiveContentUnsupportedException;
    if (liveContent) {
      message = "Downloading live content unsupported";
    }
    Log.e("MediaDownloader", message, e);
    downloader.resultListener.onMediaDownloadFailed(e);
  }
}
