// Stand-in for the JW Player SDK's EventTracker: the events a provider reports to the web player,
// which implements this (the web player is not part of this build).
package com.longtailvideo.jwplayer.playback;

import com.jwplayer.pub.api.media.adaptive.QualityLevel;

import java.util.List;

public interface EventTracker {

    default void onStateChanged(String providerId, PlaybackState state) {
    }

    default void onMediaPlayerAttached(String providerId) {
    }

    default void onItemLoaded(String providerId) {
    }

    default void onSeekStarted(String providerId) {
    }

    default void onSeeked(String providerId, double position) {
    }

    default void onSeekRangeChanged(String providerId, long start, long end) {
    }

    default void onPlaybackRateChanged(String providerId, float rate) {
    }

    default void onVolumeChanged(String providerId, float volume) {
    }

    default void onTime(long positionMs, long durationMs) {
    }

    default void onQualityLevels(String providerId, List<QualityLevel> levels) {
    }

    default void onAudioTracks(String providerId, List<String> labels, int index) {
    }

    default void onVisualQualityChanged(String providerId, boolean auto, QualityLevel level, String reason) {
    }

    default void onError(String providerId, String exceptionKey, int code, int exceptionId) {
    }
}
