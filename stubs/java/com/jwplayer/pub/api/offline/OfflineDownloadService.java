package com.jwplayer.pub.api.offline;

import android.app.Notification;
import android.content.Context;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadService;
import androidx.media3.exoplayer.scheduler.Scheduler;

import com.longtailvideo.jwplayer.offline.download.DownloadCacheProvider;

import java.util.List;

/**
 * Stand-in for the JW Player SDK's OfflineDownloadService: a media3 DownloadService running one
 * process-wide DownloadManager over DownloadCacheProvider's database and cache.
 */
public class OfflineDownloadService
  extends DownloadService
{
  private static DownloadManager downloadManager;

  public OfflineDownloadService()
  {
    // No foreground notification: downloads run while the service is started.
    super(FOREGROUND_NOTIFICATION_ID_NONE);
  }

  @Override
  public DownloadManager getDownloadManager()
  {
    synchronized (OfflineDownloadService.class)
    {
      if (downloadManager == null)
      {
        Context context = getApplicationContext();
        downloadManager = new DownloadManager(context, DownloadCacheProvider.getDatabaseProvider(context), DownloadCacheProvider.getCache(context), DownloadCacheProvider.getHttpDataSourceFactory(), Runnable::run);
      }
      return downloadManager;
    }
  }

  @Override
  protected Scheduler getScheduler()
  {
    return null;
  }

  @Override
  protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements)
  {
    // Never asked for: the service is built without a foreground notification id.
    throw new UnsupportedOperationException();
  }
}
