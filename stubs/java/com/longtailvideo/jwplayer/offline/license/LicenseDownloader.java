package com.longtailvideo.jwplayer.offline.license;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.RenderersFactory;

/**
 * Stand-in for the JW Player SDK's LicenseDownloader: holds what an offline license download of
 * one media item needs and starts it.
 */
public class LicenseDownloader
{
  public MediaItem mediaItem;
  public LicenseCallback callback;
  public final RenderersFactory renderersFactory;
  public final DataSource.Factory dataSourceFactory;

  public LicenseDownloader(RenderersFactory renderersFactory, DataSource.Factory dataSourceFactory)
  {
    this.renderersFactory = renderersFactory;
    this.dataSourceFactory = dataSourceFactory;
  }

  // Fetches the license for the DRM format off the main thread, from the media item's DRM setup.
  public void downloadLicense(Format format)
  {
    MediaItem.DrmConfiguration drmConfiguration = mediaItem.localConfiguration.drmConfiguration;
    if ((drmConfiguration == null) || (drmConfiguration.licenseUri == null))
    {
      callback.onLicenseDownloadFailed(new IllegalStateException("No license server for the media item"));
      return;
    }
    new OfflineLicenseTask(format, drmConfiguration, dataSourceFactory, callback).execute();
  }
}
