// Stand-in for the JW Player SDK's TrackController: the quality levels and audio tracks of a media
// player, reported to the web player, and track selection by renderer index (0 video, 1 audio,
// 2 captions).
package com.longtailvideo.jwplayer.player;

import android.os.Handler;

import androidx.media3.common.Format;

import com.jwplayer.pub.api.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.playback.EventTracker;
import com.longtailvideo.jwplayer.player.captions.CaptionsController;
import com.longtailvideo.jwplayer.util.localization.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

public class TrackController {
    public MediaPlayer2 mediaPlayer;
    public final EventTracker eventTracker;
    public final String providerId;
    public final CaptionsController captionsController;
    public boolean tracksInitialized;
    public int audioTrackIndex;
    private final List<QualityLevel> qualityLevels = new ArrayList<>();

    public TrackController(MediaPlayer2 mediaPlayer, EventTracker eventTracker, String providerId, CaptionsController captionsController, LocalizedStrings localizedStrings, Handler handler) {
        this.mediaPlayer = mediaPlayer;
        this.eventTracker = eventTracker;
        this.providerId = providerId;
        this.captionsController = captionsController;
    }

    public void selectTrack(int rendererIndex, int index) {
        if (rendererIndex == 2) {
            captionsController.setCurrentCaption(index);
            return;
        }
        if (rendererIndex == 1) {
            audioTrackIndex = index;
        }
        mediaPlayer.selectTrack(rendererIndex, index);
    }

    public void setQualityLevels(List<Format> videoFormats) {
        qualityLevels.clear();
        for (int i = 0; i < videoFormats.size(); i++) {
            Format format = videoFormats.get(i);
            qualityLevels.add(new QualityLevel(i, bitrate(format), format.width, format.height, format.height + "p"));
        }
        eventTracker.onQualityLevels(providerId, qualityLevels);
    }

    public void setAudioTracks(List<Format> audioFormats) {
        List<String> labels = new ArrayList<>();
        for (Format format : audioFormats) {
            labels.add(format.label != null ? format.label : format.language);
        }
        eventTracker.onAudioTracks(providerId, labels, audioTrackIndex);
    }

    /** The level of the same size and bitrate, or null. */
    public QualityLevel getQualityLevel(Format format) {
        for (QualityLevel level : qualityLevels) {
            if (level.width == format.width && level.height == format.height && level.bitrate == bitrate(format)) {
                return level;
            }
        }
        return null;
    }

    private static int bitrate(Format format) {
        return format.averageBitrate > 0 ? format.averageBitrate : format.peakBitrate;
    }
}
