/*
 * Fetches a Widevine offline license for one format on a background thread and reports the outcome
 * on the main thread. doInBackground only records either the key set id or the DRM session error
 * in fields; onPostExecute reads them afterwards and calls exactly one of the callback's methods.
 * A cancelled task skips onPostExecute and reports an InterruptedException from onCancelled
 * instead.
 */
package com.longtailvideo.jwplayer.offline.license;

import android.os.AsyncTask;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;

public final class OfflineLicenseTask
  extends AsyncTask
{
  private final DataSource.Factory dataSourceFactory;
  private final LicenseCallback resultListener;
  private final MediaItem.DrmConfiguration drmConfiguration;
  private final Format format;
  private byte[] keySetId;
  private DrmSession.DrmSessionException error;
  
  public OfflineLicenseTask(Format format, MediaItem.DrmConfiguration drmConfiguration, DataSource.Factory dataSourceFactory, LicenseCallback resultListener)
  {
    this.format = format;
    this.drmConfiguration = drmConfiguration;
    this.dataSourceFactory = dataSourceFactory;
    this.resultListener = resultListener;
  }
  
  @Override
  protected final Object doInBackground(Object[] voids)
  {
    return downloadLicense();
  }
  
  private Void downloadLicense()
  {
    // The helper uses the configuration's license URI, forced-URI flag and request headers, and it
    // is released in the finally block whether the license download works or not.
    OfflineLicenseHelper helper = OfflineLicenseHelper.newWidevineInstance(drmConfiguration.licenseUri.toString(), drmConfiguration.forceDefaultLicenseUri, dataSourceFactory, drmConfiguration.licenseRequestHeaders, new DrmSessionEventListener.EventDispatcher());
    try
    {
      keySetId = helper.downloadLicense(format);
    }
    catch (DrmSession.DrmSessionException e)
    {
      error = e;
    }
    finally
    {
      helper.release();
    }
    return null;
  }
  
  @Override
  protected final void onPostExecute(Object aVoid)
  {
    if (error != null)
    {
      resultListener.onLicenseDownloadFailed(error);
      return;
    }
    resultListener.onLicenseDownloaded(keySetId);
  }
  
  @Override
  protected final void onCancelled()
  {
    super.onCancelled();
    resultListener.onLicenseDownloadFailed(new InterruptedException("Offline license download was interrupted"));
  }
}
