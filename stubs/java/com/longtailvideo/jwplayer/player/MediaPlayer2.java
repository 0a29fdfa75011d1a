// Stand-in for the JW Player SDK's MediaPlayer2: one media3 ExoPlayer, its track selection by
// renderer index (0 video, 1 audio, 2 text) and its events handed to the SDK's listeners.
package com.longtailvideo.jwplayer.player;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlayer;

import com.longtailvideo.jwplayer.listeners.CueListener;
import com.longtailvideo.jwplayer.listeners.PlayerStateListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.listeners.VideoSizeListener;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer2 implements Player.Listener {
    private static final int[] TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    public final ExoPlayer exoPlayer;
    private final MediaPlayerEventListeners eventListeners = new MediaPlayerEventListeners();
    private final PlayerEventDispatcher eventDispatcher;

    public MediaPlayer2(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
        exoPlayer.addListener(this);
        eventDispatcher = new PlayerEventDispatcher(exoPlayer);
    }

    public PlayerEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public MediaPlayerEventListeners getEventListeners() {
        return eventListeners;
    }

    public void addListener(Player.Listener listener) {
        exoPlayer.addListener(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    public int getPlaybackState() {
        return exoPlayer.getPlaybackState();
    }

    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    public long getCurrentPosition() {
        return exoPlayer.getCurrentPosition();
    }

    public long getPosition() {
        return exoPlayer.getCurrentPosition();
    }

    /** -1 while the duration is not known yet. */
    public long getDuration() {
        long duration = exoPlayer.getDuration();
        return duration == C.TIME_UNSET ? -1 : duration;
    }

    public int getBufferedPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    public Timeline getCurrentTimeline() {
        return exoPlayer.getCurrentTimeline();
    }

    public int getCurrentPeriodIndex() {
        return exoPlayer.getCurrentPeriodIndex();
    }

    public void seekTo(long positionMs) {
        exoPlayer.seekTo(positionMs);
    }

    public void seekToLiveEdge() {
        exoPlayer.seekToDefaultPosition();
    }

    public void seekToDefaultPosition() {
        exoPlayer.seekToDefaultPosition();
    }

    public void setPlaybackSpeed(float speed) {
        exoPlayer.setPlaybackSpeed(speed);
    }

    public float getVolume() {
        return exoPlayer.getVolume();
    }

    public void setVolume(float volume) {
        exoPlayer.setVolume(volume);
    }

    /** The supported formats of the renderer's track type, in track order. */
    public List<Format> getFormats(int rendererIndex) {
        List<Format> formats = new ArrayList<>();
        for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
            if (group.getType() == TRACK_TYPES[rendererIndex]) {
                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSupported(i)) {
                        formats.add(group.getTrackFormat(i));
                    }
                }
            }
        }
        return formats;
    }

    /** Selects the index-th format of getFormats(rendererIndex); -1 turns the track type off. */
    public void selectTrack(int rendererIndex, int index) {
        int type = TRACK_TYPES[rendererIndex];
        TrackSelectionParameters.Builder parameters = exoPlayer.getTrackSelectionParameters().buildUpon();
        if (index < 0) {
            exoPlayer.setTrackSelectionParameters(parameters.setTrackTypeDisabled(type, true).build());
            return;
        }
        int count = 0;
        for (Tracks.Group group : exoPlayer.getCurrentTracks().getGroups()) {
            if (group.getType() != type) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (group.isTrackSupported(i) && count++ == index) {
                    exoPlayer.setTrackSelectionParameters(parameters.setTrackTypeDisabled(type, false)
                            .setOverrideForType(new TrackSelectionOverride(group.getMediaTrackGroup(), i)).build());
                    return;
                }
            }
        }
    }

    public void clearTextTracks() {
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon()
                .clearOverridesOfType(C.TRACK_TYPE_TEXT).setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build());
    }

    public void enableTextTrack() {
        exoPlayer.setTrackSelectionParameters(exoPlayer.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build());
    }

    public void release() {
        exoPlayer.removeListener(this);
        exoPlayer.release();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        for (PlayerStateListener listener : eventListeners.stateListeners) {
            listener.onPlayerStateChanged(playWhenReady, exoPlayer.getPlaybackState());
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        for (PlayerStateListener listener : eventListeners.stateListeners) {
            listener.onPlayerStateChanged(exoPlayer.getPlayWhenReady(), playbackState);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        for (PlayerStateListener listener : eventListeners.stateListeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        for (PlayerStateListener listener : eventListeners.stateListeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        for (TimelineListener listener : eventListeners.timelineListeners) {
            listener.onTimelineChanged(timeline, exoPlayer.getCurrentManifest(), reason);
        }
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        for (CueListener listener : eventListeners.cueListeners) {
            listener.onCues(cueGroup);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        for (VideoSizeListener listener : eventListeners.videoSizeListeners) {
            listener.onVideoSizeChanged(videoSize);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {
        if (eventListeners.metadataListener != null) {
            eventListeners.metadataListener.onMetadata(metadata);
        }
    }
}
