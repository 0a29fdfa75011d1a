/*
 * Keeps an in-memory map from download request id to the latest Download known to a
 * DownloadManager. The constructor registers the registry as a listener and then reads the
 * persisted index, so the map starts filled and is kept current by the change and removal
 * callbacks; getDownload also rereads the index before every lookup.
 */
package com.longtailvideo.jwplayer.offline.download;

import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadCursor;
import androidx.media3.exoplayer.offline.DownloadManager;

import java.io.IOException;
import java.util.HashMap;

public final class DownloadRegistry
  implements DownloadManager.Listener
{
  public final HashMap<String, Download> downloads;
  public final DownloadManager downloadManager;
  
  public DownloadRegistry(DownloadManager downloadManager)
  {
    this.downloadManager = downloadManager;
    downloads = new HashMap<>();
    downloadManager.addListener(this);
    loadDownloads();
  }
  
  @Override
  public final void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
    downloads.put(download.request.id, download);
  }
  
  @Override
  public final void onDownloadRemoved(DownloadManager downloadManager, Download download){
    downloads.remove(download.request.id);
  }
  
  public final Download getDownload(String mediaId)
  {
    // Rereading adds or refreshes entries but never drops ids the index no longer holds; dropping
    // is left to onDownloadRemoved.
    loadDownloads();
    return downloads.get(mediaId);
  }
  
  public final void loadDownloads()
  {
    try
    {
      DownloadCursor cursor = downloadManager.getDownloadIndex().getDownloads();
      try
      {
        while (cursor.moveToNext())
        {
          Download download = cursor.getDownload();
          downloads.put(download.request.id, download);
        }
      }
      catch (Throwable throwable)
      {
        // Mirrors try-with-resources: the cursor is closed on failure, a close error is attached
        // as suppressed, and the original error is rethrown.
        if (cursor != null) {
          try
          {
            cursor.close();
          }
          catch (Throwable suppressed)
          {
            throwable.addSuppressed(suppressed);
          }
        }
        throw throwable;
      }
      if (cursor == null) {
        return;
      }
      cursor.close();
    }
    catch (IOException e)
    {
      // An unreadable index leaves the known downloads as they are.
      return;
    }
  }
}
