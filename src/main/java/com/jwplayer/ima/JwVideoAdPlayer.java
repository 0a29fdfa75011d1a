/*
 * Implements IMA's VideoAdPlayer by playing ad media through the shared ExoPlayerController.
 * loadAd releases the controller's current player and loads the ad URL, and playAd starts
 * playback. Player state changes are translated into IMA callbacks for play, resume, pause, ended,
 * error and volume. adActive gates those callbacks, and urlChanged tells a fresh ad start (onPlay)
 * apart from a resume. A PositionWorker runs only while the player is ready and playing. Lifecycle
 * observers pause a playing ad when the player is inactive and restart it on resume. stopPlayback
 * resets all ad state.
 */
package com.jwplayer.ima;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.PauseObserver;
import com.jwplayer.lifecycle.ResumeObserver;
import com.jwplayer.media.utils.ProtocolRelativeUrlUtil;
import com.jwplayer.media.utils.SurfaceListener;
import com.jwplayer.media.utils.SurfaceManager;
import com.jwplayer.media.workers.PositionWorker;
import com.longtailvideo.jwplayer.core.PlayerStateHandler;
import com.longtailvideo.jwplayer.core.WebPlayer;
import com.longtailvideo.jwplayer.listeners.PlayerEventListener;
import com.longtailvideo.jwplayer.player.ExoPlayerController;
import com.longtailvideo.jwplayer.player.MediaPlayer2;

import java.util.ArrayList;
import java.util.List;

public class JwVideoAdPlayer
        implements VideoAdPlayer, SurfaceListener, PauseObserver, ResumeObserver, PlayerEventListener  {

    private static final String TAG = JwVideoAdPlayer.class.getSimpleName();

    private MediaPlayer2 mediaPlayer;

    private AdMediaInfo currentMediaInfo;
    private boolean adActive;
    private PositionWorker positionWorker;

    /**
     * IMA registers its callbacks here through addCallback, and every notification loops over all
     * of them.
     */
    private final List<VideoAdPlayerCallback> callbacks = new ArrayList<>(1);
    private String currentUrl = "";

    /**
     * A value of -1 means no position or duration is known. adPosition becomes the start position
     * of the next loadAd, and stopPlayback sets both back to -1.
     */
    private long adPosition = -1;
    private long adDuration = -1;

    /**
     * This flag is true from a loadAd that changed the URL until the first READY-and-playing
     * state, which then reports onPlay instead of onResume.
     */
    private boolean urlChanged = false;

    /** Set when onPause paused a playing ad, so that onResume plays it again. */
    private boolean pausedByLifecycle = false;

    private final WebPlayer webPlayer;
    private final PlayerStateHandler playerStateHandler;
    private final ExoPlayerController mediaPlayerController;
    private final LifecycleEventDispatcher lifecycleDispatcher;
    private final ProtocolRelativeUrlUtil urlResolver;

    ImaAdHandler adHandler;
    private SurfaceManager surfaceManager;

    public JwVideoAdPlayer(LifecycleEventDispatcher lifecycleDispatcher, ExoPlayerController mediaPlayerController, WebPlayer webPlayer, PlayerStateHandler playerStateHandler, SurfaceManager surfaceManager, ProtocolRelativeUrlUtil urlResolver) {
        this.lifecycleDispatcher = lifecycleDispatcher;
        this.webPlayer = webPlayer;
        this.playerStateHandler = playerStateHandler;
        this.mediaPlayerController = mediaPlayerController;
        this.surfaceManager = surfaceManager;
        this.urlResolver = urlResolver;

        lifecycleDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
    }

    @Override
    public final void onSurfaceDetached() {
    }

    /**
     * The notify helpers fire only while adActive is true, so player events that arrive after
     * stopPlayback are not reported to IMA.
     */
    private void notifyPaused() {
        if (adActive) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onPause(currentMediaInfo);
            }
        }
    }

    private void notifyVolumeChanged(int percentage) {
        if (adActive) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onVolumeChanged(currentMediaInfo, percentage);
            }
        }
    }

    private void notifyEnded() {
        if (adActive) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onEnded(currentMediaInfo);
            }
        }

    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_ENDED:
                if (positionWorker != null) {
                    positionWorker.cancel();
                    positionWorker = null;
                }
                notifyEnded();
                break;
            // Buffering stops position polling; a later READY-and-playing state creates a new
            // worker.
            case ExoPlayer.STATE_BUFFERING:
                if (positionWorker != null) {
                    positionWorker.cancel();
                    positionWorker = null;
                }
                break;
            case ExoPlayer.STATE_READY:
                if (playWhenReady) {
                    // For example, loading ad A and reaching READY reports onPlay and tells the
                    // web player play started. Pausing and playing A again then reports onResume
                    // instead.
                    if (urlChanged) {
                        urlChanged = false;
                        if (adActive) {
                            for (VideoAdPlayerCallback callback : callbacks) {
                                callback.onPlay(currentMediaInfo);
                            }
                            webPlayer.notifyPlayStarted();
                        }
                    } else if (adActive) {
                        for (VideoAdPlayerCallback callback : callbacks) {
                            callback.onResume(currentMediaInfo);
                        }
                    }
                    if (positionWorker == null) {
                        Log.e("IMADBG", "creating position worker with mMediaPlayer = " + mediaPlayer);
                        // The worker gets the current media player and the ImaAdHandler that
                        // registered itself on this player.
                        positionWorker = new PositionWorker(mediaPlayer, adHandler);
                    }
                    positionWorker.start();
                } else {
                    notifyPaused();
                    if (positionWorker != null) {
                        positionWorker.cancel();
                        positionWorker = null;
                    }
                }
                break;
        }
    }

    @Override
    public final void onPlayerError(Exception e) {
        // The error is reported to IMA only while an ad is active.
        e.printStackTrace();
        if (adActive) {
            for (VideoAdPlayerCallback callback : callbacks) {
                callback.onError(currentMediaInfo);
            }
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        VideoProgressUpdate videoProgressUpdate;
        // A duration of -1 means the player does not know the length yet, so IMA gets
        // VIDEO_TIME_NOT_READY. Known values are also cached in adPosition and adDuration for the
        // next loadAd.
        if (adActive && mediaPlayer != null && mediaPlayer.getDuration() != -1) {
            adPosition = mediaPlayer.getPosition();
            adDuration = mediaPlayer.getDuration();
            videoProgressUpdate = new VideoProgressUpdate(adPosition, adDuration);
        } else {
            videoProgressUpdate = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        // Every call, including the one from ImaAdHandler.describeAd, pushes the update to all IMA
        // callbacks.
        for (VideoAdPlayerCallback callback : callbacks) {
            callback.onAdProgress(currentMediaInfo, videoProgressUpdate);
        }

        return videoProgressUpdate;
    }

    @Override
    public void playAd(AdMediaInfo adMediaInfo) {
        // Marks the ad active, but resumeIfActive starts playback only if the lifecycle is RESUMED
        // or the player is active. The surface listener is added so a destroyed surface releases
        // the ad.
        adActive = true;
        currentMediaInfo = adMediaInfo;
        resumeIfActive();
        surfaceManager.addSurfaceListener(this);
    }

    @Override
    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
        String url = adMediaInfo.getUrl();
        String resolvedUrl = urlResolver.resolve(url);
        currentMediaInfo = adMediaInfo;
        adActive = false;
        // This compares the resolved URL with the previous one. Loading the same URL twice gives
        // false, so READY then reports onResume rather than onPlay.
        urlChanged = !resolvedUrl.equals(this.currentUrl);
        this.currentUrl = resolvedUrl;
        if (this.currentUrl == null) {
            this.currentUrl = "";
        }
        adActive = true;

        // Whatever player the controller currently holds, whether content or an earlier ad, is
        // released before the ad loads.
        if (mediaPlayerController.getCurrentMediaPlayer() != null) {
            mediaPlayerController.releaseMediaPlayer(true);
        }

        // The start position is adPosition: the last polled ad position, or -1 after
        // stopPlayback.
        mediaPlayer = mediaPlayerController.loadMediaPlayer(currentUrl, false, adPosition, false, -1, null, 1.0f, null, false);

        // If loadMediaPlayer returns null, no volume is reported and no listener is attached.
        if (mediaPlayer != null) {
            notifyVolumeChanged(playerStateHandler.getVolumePercent());
            mediaPlayer.getEventDispatcher().addListener(this);
        }
    }

    @Override
    public void stopAd(AdMediaInfo adMediaInfo) {
        currentMediaInfo = adMediaInfo;
        stopPlayback();
    }

    @Override
    public void pauseAd(AdMediaInfo adMediaInfo) {
        // A null argument, as sent by onPause, keeps the current media info.
        if (adMediaInfo != null) {
            currentMediaInfo = adMediaInfo;
        }

        // The ad is paused only while the controller is still playing this ad's URL, so a player
        // loaded for other media since then is not paused.
        if (mediaPlayer != null && currentUrl != null && !currentUrl.isEmpty() && TextUtils.equals(currentUrl, mediaPlayerController.getCurrentUrl())) {
            mediaPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void release() {
        // release also clears the media info and urlChanged, which stopAd leaves set.
        currentMediaInfo = null;
        urlChanged = false;
        stopPlayback();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    public final void setMuted(boolean mute) {
        if (mediaPlayer == null) {
            return;
        }

        // Volume is set to 0 or 1 and reported to IMA as 0 or 100 percent.
        mediaPlayer.setVolume(mute ? 0 : 1);
        notifyVolumeChanged(mute ? 0 : 100);

    }

    public final void stopPlayback() {
        if (positionWorker != null) {
            positionWorker.cancel();
            positionWorker = null;
        }

        // The player is released only if the controller still holds it; otherwise the controller's
        // newer player is left untouched and mediaPlayer keeps its reference.
        if (mediaPlayer != null && mediaPlayerController.getCurrentMediaPlayer() == mediaPlayer) {
            mediaPlayerController.releaseMediaPlayer(true);
            mediaPlayer = null;
        }

        // Both values return to -1, so the next loadAd starts from -1 rather than a stale
        // position.
        this.adPosition = this.adDuration = -1;
        adActive = false;
        currentUrl = "";
    }

    @Override
    public int getVolume() {
        // The player volume, between 0 and 1, is scaled to a percentage; for example, 0.5 gives
        // 50. With no player the result is 0.
        return (int) ((mediaPlayer != null ? mediaPlayer.getVolume() : 0f) * 100);
    }

    @Override
    public final void onResume() {
        // Playback restarts only if onPause itself paused the ad, and pausedByLifecycle is cleared
        // either way.
        if (pausedByLifecycle && adActive) {
            resumeIfActive();
        }
        pausedByLifecycle = false;
    }

    final void resumeIfActive() {
        // Playback starts only when the lifecycle is RESUMED or the player reports itself active.
        // With no lifecycle nothing happens; otherwise playWhenReady is left as it was.
        if (lifecycleDispatcher.getLifecycle() != null && (lifecycleDispatcher.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED || playerStateHandler.isPlayerActive())) {
            adActive = true;
            if (mediaPlayer != null) {
                mediaPlayer.setPlayWhenReady(true);
            }
        }
    }

    @Override
    public final void onPause() {
        // On a lifecycle pause, an active ad keeps playing only if resumeIfActive's conditions
        // still hold; else a playing ad is paused until onResume.
        if (!adActive) {
            return;
        }

        resumeIfActive();
        // The flag is set only when the ad was actually playing and the player is not active,
        // which is the case resumeIfActive leaves playing that this pause must stop.
        if (mediaPlayer != null && mediaPlayer.exoPlayer.getPlayWhenReady() && !playerStateHandler.isPlayerActive()) {
            pausedByLifecycle = true;
            pauseAd(null);
        }
    }

    @Override
    public final void onSurfaceDestroyed() {
        // A destroyed surface releases the ad, which clears its state and stops playback.
        release();
    }
}
