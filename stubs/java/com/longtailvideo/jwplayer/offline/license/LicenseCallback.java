package com.longtailvideo.jwplayer.offline.license;

/**
 * Stand-in for the JW Player SDK's LicenseCallback: the outcome of an offline license download.
 */
public interface LicenseCallback
{
  void onLicenseDownloaded(byte[] keySetId);

  void onLicenseDownloadFailed(Exception exception);
}
