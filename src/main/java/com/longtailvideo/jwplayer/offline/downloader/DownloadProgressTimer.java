/*
 * Polls one download's percentage every 500 ms and reports it to a result listener until
 * cancelled. The Long.MAX_VALUE duration means onFinish is practically never reached, so the owner
 * must cancel the timer; a tick that finds either reference cleared stops the timer and drops both
 * references.
 */
package com.longtailvideo.jwplayer.offline.downloader;

import android.os.CountDownTimer;

import androidx.media3.exoplayer.offline.Download;

import com.jwplayer.pub.api.offline.MediaDownloadResultListener;

public final class DownloadProgressTimer
  extends CountDownTimer
{
  private MediaDownloadResultListener listener;
  private Download download;
  
  public DownloadProgressTimer(Download download, MediaDownloadResultListener listener)
  {
    super(Long.MAX_VALUE, 500L);
    this.download = download;
    this.listener = listener;
  }
  
  @Override
  public final void onTick(long millisUntilFinished)
  {
    if ((download != null) && (listener != null))
    {
      listener.onDownloadUpdate(download.request.id, download.getPercentDownloaded());
      return;
    }
    cancel();
    listener = null;
    download = null;
  }
  
  @Override
  public final void onFinish()
  {
    download = null;
    listener = null;
  }
}
