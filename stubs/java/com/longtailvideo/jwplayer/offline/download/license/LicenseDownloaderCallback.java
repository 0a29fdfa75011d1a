package com.longtailvideo.jwplayer.offline.download.license;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.offline.DownloadHelper;

import com.longtailvideo.jwplayer.offline.license.LicenseDownloader;
import com.longtailvideo.jwplayer.offline.tracks.FormatFilter;

import java.io.IOException;

/**
 * Stand-in for the JW Player SDK's LicenseDownloaderCallback: once the license helper is prepared,
 * downloads the license for its DRM format.
 */
public class LicenseDownloaderCallback
  implements DownloadHelper.Callback
{
  private final LicenseDownloader licenseDownloader;

  public LicenseDownloaderCallback(LicenseDownloader licenseDownloader)
  {
    this.licenseDownloader = licenseDownloader;
  }

  @Override
  public void onPrepared(DownloadHelper helper, boolean tracksInfoAvailable)
  {
    Format format = FormatFilter.getDrmFormat(helper);
    helper.release();
    if (format == null)
    {
      licenseDownloader.callback.onLicenseDownloadFailed(new IllegalStateException("No DRM format found"));
      return;
    }
    licenseDownloader.downloadLicense(format);
  }

  @Override
  public void onPrepareError(DownloadHelper helper, IOException e)
  {
    helper.release();
    licenseDownloader.callback.onLicenseDownloadFailed(e);
  }
}
