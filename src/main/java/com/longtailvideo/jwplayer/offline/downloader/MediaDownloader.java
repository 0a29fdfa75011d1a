/*
 * Drives one media item from a prepared DownloadHelper to a queued offline download and reports
 * progress to a result listener. The prepare callback calls offerDownloadOptions, which either
 * queues the whole stream at once or hands track choices to the listener; the listener's picks
 * come back through startDownload, which applies them as track overrides and queues. mediaItem,
 * downloadHelper and resultListener are set from outside and must be in place before these run,
 * and for protected content keySetId must be set first. The download manager's state callbacks
 * start, replace and cancel a shared progress timer.
 */
package com.longtailvideo.jwplayer.offline.downloader;

import android.content.Context;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Log;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;

import com.google.common.collect.ImmutableList;
import com.jwplayer.api.parsing.json.PlaylistItemJsonHelper;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.api.offline.MediaDownloadOption;
import com.jwplayer.pub.api.offline.MediaDownloadResultListener;
import com.jwplayer.pub.api.offline.OfflineDownloadService;
import com.longtailvideo.jwplayer.offline.license.LicenseDownloader;
import com.longtailvideo.jwplayer.offline.tracks.ExoTrackConverter;
import com.longtailvideo.jwplayer.offline.tracks.FormatFilter;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public final class MediaDownloader
  implements DownloadManager.Listener
{
  /**
   * Only these types count as choices worth offering; text tracks alone do not prevent a
   * whole-stream download.
   */
  static final ImmutableList<Integer> DIALOG_TRACK_TYPES = ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO);
  public MediaItem mediaItem;
  public MediaDownloadResultListener resultListener;
  public DownloadHelper downloadHelper;
  public DownloadProgressTimer progressTimer;
  byte[] keySetId;
  private boolean downloading;
  public final RenderersFactory renderersFactory;
  public final DataSource.Factory httpDataSourceFactory;
  final FormatFilter formatFilter;
  public final LicenseDownloader licenseDownloader;
  public final DownloadManager downloadManager;
  private final PlaylistItemJsonHelper jsonHelper;
  final ExoTrackConverter trackAdapter;
  
  // Offers the track choices to the listener, or downloads the whole stream when there is nothing to choose.
  static void offerDownloadOptions(MediaDownloader downloader, Context context)
  {
    // With no periods there are no tracks to pick, so the request is built from the helper as it
    // stands and the helper is released right after queuing.
    if (downloader.downloadHelper.getPeriodCount() == 0)
    {
      Log.d("MediaDownloader", "No periods found. Downloading entire stream.");
      downloader.enqueueDownload(context);
      downloader.downloadHelper.release();
      return;
    }
    // Only the first period is inspected, and its tracks feed all three option lists; for example,
    // a period with a video and a text group offers choices, while a text-only period falls
    // through to a whole-stream download.
    Tracks tracks = downloader.downloadHelper.getTracks(0);
    boolean hasDialogContent = false;
    Iterator<Tracks.Group> groups = tracks.getGroups().iterator();
    while (groups.hasNext())
    {
      Tracks.Group group = groups.next();
      if (DIALOG_TRACK_TYPES.contains(group.getType()))
      {
        hasDialogContent = true;
        break;
      }
    }
    if (!hasDialogContent)
    {
      Log.d("MediaDownloader", "No dialog content. Downloading entire stream.");
      downloader.enqueueDownload(context);
      downloader.downloadHelper.release();
      return;
    }
    List<MediaDownloadOption> videoOptions = downloader.trackAdapter.toDownloadOptions(tracks, C.TRACK_TYPE_VIDEO);
    List<MediaDownloadOption> audioOptions = downloader.trackAdapter.toDownloadOptions(tracks, C.TRACK_TYPE_AUDIO);
    List<MediaDownloadOption> textOptions = downloader.trackAdapter.toDownloadOptions(tracks, C.TRACK_TYPE_TEXT);
    downloader.resultListener.onDownloadOptionsAvailable(videoOptions, audioOptions, textOptions);
  }
  
  public MediaDownloader(RenderersFactory renderersFactory, DataSource.Factory httpDataSourceFactory, FormatFilter formatFilter, LicenseDownloader licenseDownloader, DownloadManager downloadManager, PlaylistItemJsonHelper playlistItemJsonHelper, ExoTrackConverter exoTrackAdapter) {
    this.renderersFactory = renderersFactory;
    this.httpDataSourceFactory = httpDataSourceFactory;
    this.formatFilter = formatFilter;
    this.licenseDownloader = licenseDownloader;
    this.downloadManager = downloadManager;
    jsonHelper = playlistItemJsonHelper;
    this.trackAdapter = exoTrackAdapter;
    downloadManager.addListener(this);
  }
  
  public final void startDownload(Context context, MediaDownloadOption video, List<MediaDownloadOption> audio, List<MediaDownloadOption> text){
    // Nothing happens unless both a video option and an audio list are given; every option must be
    // a TrackDownloadOption produced by ExoTrackConverter for the casts below to hold.
    if ((video != null) && (audio != null))
    {
      TrackDownloadOption videoOption = (TrackDownloadOption)video;
      // Every type is enabled and earlier overrides are cleared, so the selection is exactly the
      // chosen video track plus each chosen audio and text track.
      TrackSelectionParameters.Builder builder = DownloadHelper.getDefaultTrackSelectorParameters(context).buildUpon();
      builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
      builder.setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false);
      builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);
      builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
      builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
      builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
      builder.addOverride(new TrackSelectionOverride(videoOption.trackGroup, videoOption.trackIndex));

      Iterator<MediaDownloadOption> audioIter = audio.iterator();
      while (audioIter.hasNext())
      {
        TrackDownloadOption audioOption = (TrackDownloadOption)audioIter.next();
        builder.addOverride(new TrackSelectionOverride(audioOption.trackGroup, audioOption.trackIndex));
      }
      Iterator<MediaDownloadOption> textIter = text.iterator();
      while (textIter.hasNext())
      {
        TrackDownloadOption textOption = (TrackDownloadOption)textIter.next();
        builder.addOverride(new TrackSelectionOverride(textOption.trackGroup, textOption.trackIndex));
      }
      TrackSelectionParameters params = builder.build();
      // Each period's previous selection is cleared before the shared parameters are added, so
      // repeated calls do not pile up selections.
      for (int i = 0; i < downloadHelper.getPeriodCount(); i++)
      {
        downloadHelper.clearTrackSelections(i);
        downloadHelper.addTrackSelection(i, params);
      }
      PlaylistItem playlistitem = (PlaylistItem) mediaItem.localConfiguration.tag;
      // A request is built here only to check that the selection yields stream keys; when it
      // yields none, nothing is queued and the listener is not told.
      if (!downloadHelper.getDownloadRequest(mediaItem.mediaId, jsonHelper.toJson(playlistitem).toString().getBytes(StandardCharsets.UTF_8)).streamKeys.isEmpty())
      {
        enqueueDownload(context);
      }
      return;
    }
  }
  
  final void enqueueDownload(Context context)
  {
    // The request id is the media id and its data is the playlist item's JSON as UTF-8 bytes, so
    // the stored download keeps that item; the key set id from the license step is attached.
    DownloadRequest request = downloadHelper.getDownloadRequest(mediaItem.mediaId, jsonHelper.toJson((PlaylistItem)mediaItem.localConfiguration.tag).toString().getBytes(StandardCharsets.UTF_8)).copyWithKeySetId(keySetId);
    // Queuing goes through the download service; false starts it without asking for a foreground
    // service.
    OfflineDownloadService.sendAddDownload(context, OfflineDownloadService.class, request, false);
  }
  
  public static void removeDownload(Context context, String mediaId)
  {
    OfflineDownloadService.sendRemoveDownload(context, OfflineDownloadService.class, mediaId, false);
  }
  
  @Override
  public final void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
    // This listener sees every download of the manager, not only this item's, and the one shared
    // timer follows whichever download most recently entered the downloading state.
    switch (download.state)
    {
      case Download.STATE_QUEUED:
      case Download.STATE_STOPPED:
      case Download.STATE_FAILED:
      case Download.STATE_REMOVING:
      case Download.STATE_RESTARTING:
        if (progressTimer != null) {
          progressTimer.cancel();
        }
        downloading = false;
        return;
      case Download.STATE_DOWNLOADING:
        downloading = true;
        // Each entry into the downloading state replaces the running timer with one bound to this
        // download.
        if (progressTimer != null) {
          progressTimer.cancel();
        }
        progressTimer = new DownloadProgressTimer(download, resultListener);
        progressTimer.start();
        return;
      case Download.STATE_COMPLETED:
        // A final 100% update is sent before the completion event, so progress ends at full before
        // the listener hears of completion.
        resultListener.onDownloadUpdate(download.request.id, 100.0F);
        resultListener.onDownloadComplete(download.request.id);
        if (progressTimer != null) {
          progressTimer.cancel();
        }
        downloading = false;
        return;
      default: 
        break;
      }
  }

}
