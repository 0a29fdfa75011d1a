/*
 * Runs playback of one playlist item on an ExoPlayer-backed MediaPlayer2 and turns player
 * callbacks into the SDK's state, seek, error, quality and caption events. The item JSON is taken
 * in by init and setSource, the player is built by preparePlayer through ExoPlayerController, and
 * the MediaPlayer2 handed to attachMediaPlayer receives this object and a MediaPlayerListener as
 * listeners until releasePlayer detaches them. onPlayerInitialized must run before setSource or
 * play, because both dereference the player field. Timeline callbacks set the live flags that make
 * getPosition, getDuration and seek report live streams as negative or offset values. play calls
 * made while the app is in the background are queued and replayed by onExitBackground.
 */
package com.longtailvideo.jwplayer.playback.exo;

import android.media.MediaCodec;
import android.os.Handler;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.CueGroup;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.hls.HlsManifest;
import androidx.media3.exoplayer.hls.HlsTrackMetadataEntry;
import androidx.media3.exoplayer.mediacodec.MediaCodecRenderer;
import androidx.media3.exoplayer.source.BehindLiveWindowException;

import com.jwplayer.api.PlayerImpl;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.core.providers.ProtocolRelativeUrlUtil;
import com.jwplayer.core.providers.SurfaceListener;
import com.jwplayer.core.providers.SurfaceManager;
import com.jwplayer.events.internal.model.InternalEventType;
import com.jwplayer.events.internal.model.SeekRangeEvent;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;
import com.jwplayer.lifecycle.PauseObserver;
import com.jwplayer.lifecycle.ResumeObserver;
import com.jwplayer.pub.api.JWPlayer;
import com.jwplayer.pub.api.PlayerState;
import com.jwplayer.pub.api.events.CaptionTextEvent;
import com.jwplayer.pub.api.events.VisualQualityEvent;
import com.jwplayer.pub.api.media.adaptive.QualityLevel;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionText;
import com.jwplayer.pub.api.media.captions.CaptionTextConverter;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.api.ui.models.SeekRange;
import com.longtailvideo.jwplayer.listeners.CueListener;
import com.longtailvideo.jwplayer.listeners.PlayerStateListener;
import com.longtailvideo.jwplayer.listeners.StartListener;
import com.longtailvideo.jwplayer.listeners.TimelineListener;
import com.longtailvideo.jwplayer.listeners.VideoSizeListener;
import com.longtailvideo.jwplayer.metadata.controllers.EventMessageMetadataController;
import com.longtailvideo.jwplayer.metadata.controllers.InPlaylistTimedMetadataController;
import com.longtailvideo.jwplayer.metadata.controllers.MetadataCueParsedController;
import com.longtailvideo.jwplayer.playback.EventTracker;
import com.longtailvideo.jwplayer.playback.PlaybackState;
import com.longtailvideo.jwplayer.playback.PlayerStateHandler;
import com.longtailvideo.jwplayer.playback.TimeEventController;
import com.longtailvideo.jwplayer.playback.captions.CaptionsWebTrigger;
import com.longtailvideo.jwplayer.playback.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.playback.events.dispatchers.InternalEventDispatcher;
import com.longtailvideo.jwplayer.playback.events.errors.ExceptionCache;
import com.longtailvideo.jwplayer.playback.events.handlers.MetadataEventHandler;
import com.longtailvideo.jwplayer.playback.events.handlers.PlaybackEventHandler;
import com.longtailvideo.jwplayer.playback.events.handlers.QualityEventHandler;
import com.longtailvideo.jwplayer.playback.events.types.EventType;
import com.longtailvideo.jwplayer.player.ExoPlayerController;
import com.longtailvideo.jwplayer.player.HlsMediaPlayer;
import com.longtailvideo.jwplayer.player.MediaPlayer2;
import com.longtailvideo.jwplayer.player.TrackController;
import com.longtailvideo.jwplayer.player.captions.CaptionsController;
import com.longtailvideo.jwplayer.player.errors.ErrorInfo;
import com.longtailvideo.jwplayer.player.errors.ErrorMapper;
import com.longtailvideo.jwplayer.util.CaptionsMonitor;
import com.longtailvideo.jwplayer.util.localization.LocalizedStrings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ExoPlaybackController extends BasePlayerAdapter implements SurfaceListener, LifecycleObserver, PauseObserver, ResumeObserver, JWPlayer.PlayerInitializationListener, TimelineListener, CueListener, StartListener, PlayerStateListener, VideoSizeListener {
    private static final String TAG = ExoPlaybackController.class.getSimpleName();
    /**
     * True when the last manifest describes a stream that is still growing: an HLS media playlist
     * without an end tag, or a dynamic DASH manifest.
     */
    private boolean isDynamic;
    /**
     * Set only when the stream is dynamic and its default position exceeds 120000 ms; this flag
     * selects the negative-duration and edge-relative position handling.
     */
    private boolean isLiveWindow;
    private boolean preloading;
    /**
     * Default start position of the first timeline window in ms, used as the live-edge value when
     * seek jumps to the edge.
     */
    private long defaultPositionMs;
    private List<Caption> captions;
    /**
     * Set by init when the item JSON has an "adType" key; while true, seek-range events are not
     * dispatched.
     */
    private boolean isAdPlaying;
    public MediaPlayer2 mediaPlayer;
    public PlayerImpl player;
    /**
     * Set between onEnterBackground and onExitBackground; play checks it before allowing
     * playWhenReady.
     */
    private boolean inBackground;
    private SeekRange seekRange;
    private PlaylistItem playlistItem;
    /**
     * Guards onItemLoaded so it fires once per load; load clears it.
     */
    private boolean itemLoaded;
    /**
     * Raised by seek and cleared by sendPlayTime, so each seek yields one onSeeked at the next
     * READY or ENDED state.
     */
    private boolean seekPending;
    private TrackController qualityController;
    private CaptionsController captionsController;
    private MediaPlayerListener mediaPlayerListener;
    /**
     * HLS audio group of the current video variant; reset to NO_ID so the next onVideoSizeChanged
     * always rebuilds the audio track list.
     */
    private String audioGroupId = NO_ID;
    /**
     * Deferred play calls from background time; only the last one is run on return to the
     * foreground.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();
    /**
     * Start offset in ms passed to prepare; -1 means no explicit start, 0 is set by stop.
     */
    private long startPositionMs = -1;
    private int playlistIndex = 0;
    private float playbackRate = 1.0f;
    /**
     * Last index passed to setSubtitlesTrack; cleared to -1 on release.
     */
    private int subtitlesIndex = -1;
    /**
     * Position reported for dynamic streams. -25000 is the reset value, and onTimelineChanged
     * replaces it only while it still holds that value.
     */
    private long livePositionMs = -25000;
    /**
     * When false, BUFFERING states are not reported; cleared on entering the background and
     * restored by the next READY state with playWhenReady.
     */
    private boolean shouldShowBuffering = true;
    private boolean muted = false;
    /**
     * Volume to restore on unmute; volume() updates it even while muted.
     */
    private float savedVolume = 1.0f;
    /**
     * Whether a seek to the live position may use seekToLiveEdge; from the constructor's
     * liveButtonAccessible, true when that is null.
     */
    private boolean canSeekToLive = true;
    /**
     * Decoder-error retries since playback last reached READY with playWhenReady; onPlayerError
     * stops retrying at 3.
     */
    private int errorRetryCount = 0;
    private final PlayerStateHandler playerStateHandler;
    private final LocalizedStrings localizedStrings;
    private final Handler mainHandler;
    private final ExoPlayerController exoPlayerController;
    private final QualityEventHandler qualityEventHandler;
    private final PlayerCallback analyticsTracker;
    private InPlaylistTimedMetadataController inPlaylistTimedMetadataController;
    private MetadataEventHandler metadataEventHandler;
    private final PlaybackEventHandler playbackEventHandler;
    private final PlaylistItemJsonHelper playlistItemJsonHelper;
    private CaptionsWebTrigger captionsWebTrigger;
    private EventMessageMetadataController eventMessageMetadataController;
    private CaptionTextConverter captionTextConverter;
    private EventDispatcher internalCaptionsEventDispatcher;
    private EventDispatcher externalCaptionsEventDispatcher;
    private InternalEventDispatcher internalOnlyEventDispatcher;
    private final MetadataCueParsedController metadataCueParsedController;
    private final TimeEventController timeEventController;
    private static final String NO_ID = null;
    private SurfaceManager providerManager;

    /**
     * Callbacks stored as analyticsTracker: playback requested (from load, or from play ending a
     * preload), player errors after any retry handling, and the playing state.
     */
    public interface PlayerCallback {

        void onPlaybackRequested();

        void onPlayerError(Exception exc);

        void onPlaying();
    }

    /**
     * Wires collaborators, registers for pause, resume and destroy lifecycle events, and installs
     * this object as the time event controller's position provider, so time updates read
     * getPosition.
     */
    public ExoPlaybackController(LocalizedStrings localizedStrings, LifecycleEventDispatcher lifecycleEventDispatcher, Handler handler, ExoPlayerController exoPlayerController, PlayerStateHandler playerStateHandler, QualityEventHandler qualityEventHandler, PlayerCallback playerCallback, InPlaylistTimedMetadataController inPlaylistTimedMetadataController, MetadataEventHandler metadataEventHandler, PlaybackEventHandler playbackEventHandler, PlaylistItemJsonHelper playlistItemJsonHelper, EventMessageMetadataController eventMessageMetadataController, Boolean liveButtonAccessible, CaptionsWebTrigger captionsWebTrigger, CaptionTextConverter captionTextConverter, EventDispatcher internalCaptionsEventDispatcher, EventDispatcher externalCaptionsEventDispatcher, TimeEventController timeEventController, EventTracker eventTracker, ProtocolRelativeUrlUtil protocolRelativeUrlUtil, SurfaceManager providerManager, InternalEventDispatcher internalOnlyEventDispatcher, MetadataCueParsedController metadataCueParsedController) {
        super(eventTracker, protocolRelativeUrlUtil);
        this.playerStateHandler = playerStateHandler;
        this.localizedStrings = localizedStrings;
        this.mainHandler = handler;
        this.exoPlayerController = exoPlayerController;
        this.qualityEventHandler = qualityEventHandler;
        this.analyticsTracker = playerCallback;
        this.inPlaylistTimedMetadataController = inPlaylistTimedMetadataController;
        this.metadataEventHandler = metadataEventHandler;
        this.playbackEventHandler = playbackEventHandler;
        this.playlistItemJsonHelper = playlistItemJsonHelper;
        this.captionsWebTrigger = captionsWebTrigger;
        this.eventMessageMetadataController = eventMessageMetadataController;
        this.captionTextConverter = captionTextConverter;
        this.internalCaptionsEventDispatcher = internalCaptionsEventDispatcher;
        this.externalCaptionsEventDispatcher = externalCaptionsEventDispatcher;
        this.internalOnlyEventDispatcher = internalOnlyEventDispatcher;
        this.metadataCueParsedController = metadataCueParsedController;
        if (liveButtonAccessible == null) {
            this.canSeekToLive = true;
        } else {
            this.canSeekToLive = liveButtonAccessible.booleanValue();
        }
        this.timeEventController = timeEventController;
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_PAUSE, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_RESUME, this);
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
        timeEventController.positionProvider = this;
        this.providerManager = providerManager;
    }

    @Override
    public void onPlayerInitialized(JWPlayer jWPlayer) {
        this.player = (PlayerImpl) jWPlayer;
    }

    @Override
    public final void releaseController() {
        this.exoPlayerController.releaseResources();
    }

    @Override
    public void init(String playlistItemJson, String providerId, int playlistItemIndex) {
        JSONObject json;
        this.playlistItem = null;
        try {
            json = new JSONObject(playlistItemJson);
            this.playlistItem = this.playlistItemJsonHelper.parseJsonObject(json);
            this.isAdPlaying = json.has("adType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.providerId = providerId;
        this.playlistIndex = playlistItemIndex;
    }

    @Override
    public void setSource(String url, String mimeType, String playlistItemJson, float streamStartTime, boolean isPreload, float playbackRate) {
        super.setSource(url, mimeType, playlistItemJson, streamStartTime, isPreload, playbackRate);
        this.audioGroupId = NO_ID;
        int playlistIndex = 0;
        if (this.player.getConfig() != null) {
            playlistIndex = this.player.getConfig().getPlaylistIndex().intValue();
        }
        boolean currentPlaylistItem = this.playlistIndex == playlistIndex;
        this.metadataCueParsedController.preloadCurrentItem = isPreload && currentPlaylistItem;
        setUrl(this.urlUtil.resolve(url));
        this.playbackRate = playbackRate;
        // Seconds to ms by truncation: a start time of 12.5 gives 12500; the -1.0 value is kept as
        // -1.
        this.startPositionMs = streamStartTime != -1.0f ? (int) (streamStartTime * 1000.0f) : -1;
        this.playlistItem = null;
        try {
            this.playlistItem = this.playlistItemJsonHelper.parseJsonString(playlistItemJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only tracks of kind CAPTIONS are kept, each rebuilt with its file URL resolved; if the
        // JSON fails to parse, captions keeps the previous list.
        if (this.playlistItem != null) {
            List<Caption> captionTracks = new ArrayList<>();
            for (Caption caption : this.playlistItem.getTracks()) {
                if (caption.getKind() == CaptionType.CAPTIONS) {
                    captionTracks.add(new Caption.Builder(caption).file(this.urlUtil.resolve(caption.getFile())).build());
                }
            }
            this.captions = captionTracks;
        }
        // Set last, so isPreloading only reports the new item after its URL, rate, start and
        // captions are stored.
        setPreloading(isPreload);
    }

    /**
     * Reports LOADING, registers this object for player callbacks, then prepares with the current
     * URL, content type, start position, rate, captions and preloading flag.
     */
    private void preparePlayer(boolean playWhenReady) {
        String url = getUrl();
        int contentType = getContentType();
        long startPosition = this.startPositionMs;
        this.eventTracker.onStateChanged(getProviderId(), PlaybackState.LOADING);
        this.exoPlayerController.addListener(this);
        this.exoPlayerController.prepare(url, playWhenReady, startPosition, true, contentType, this.playlistItem, this.playbackRate, this.captions, isPreloading());
    }

    /**
     * Resets the live state to its initial values, releases the player, and removes the listeners
     * that attachMediaPlayer added before dropping mediaPlayer; the subtitle index and audio group
     * are cleared so the next player starts fresh.
     */
    private void releasePlayer(boolean destroySurface) {
        this.isLiveWindow = false;
        this.isDynamic = false;
        this.defaultPositionMs = 0;
        this.livePositionMs = -25000;
        this.exoPlayerController.release(destroySurface);
        this.exoPlayerController.removeListener(this);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.getEventListeners().removeListener((PlayerStateListener) this);
            this.mediaPlayer.getEventListeners().removeListener((CueListener) this);
            this.mediaPlayer.getEventListeners().removeListener((TimelineListener) this);
            this.mediaPlayer.getEventListeners().removeListener(this.mediaPlayerListener);
            this.mediaPlayer.getEventListeners().removeListener((VideoSizeListener) this);
            this.mediaPlayer.getEventListeners().setMetadataListener(null);
            this.mediaPlayer = null;
        }
        this.subtitlesIndex = -1;
        this.audioGroupId = NO_ID;
    }

    @Override
    public final void attachMediaPlayer(MediaPlayer2 mediaPlayer) {
        String label;
        this.mediaPlayer = mediaPlayer;
        if (mediaPlayer instanceof HlsMediaPlayer) {
            InPlaylistTimedMetadataController metadataController = this.inPlaylistTimedMetadataController;
            metadataController.reset();
            metadataController.hlsMediaPlayer = (HlsMediaPlayer) mediaPlayer;
        }
        this.mediaPlayerListener = new MediaPlayerListener(this.mediaPlayer, this.eventTracker, this.metadataEventHandler, this.eventMessageMetadataController, getProviderId(), this.player, this.metadataCueParsedController);
        this.mediaPlayer.getEventListeners().addListener((CueListener) this);
        this.mediaPlayer.getEventListeners().addListener((VideoSizeListener) this);
        this.mediaPlayer.getEventListeners().addListener(this.inPlaylistTimedMetadataController);
        this.mediaPlayer.getEventListeners().addListener((TimelineListener) this);
        this.mediaPlayer.getEventListeners().setMetadataListener(this.mediaPlayerListener);
        this.mediaPlayer.getEventListeners().addListener(this.mediaPlayerListener);
        this.mediaPlayer.getEventListeners().addListener((PlayerStateListener) this);
        String defaultLabel = this.localizedStrings.getDefaultCaptionLabel();
        // The new CaptionsController is seeded with the label of the previously selected caption,
        // or the default label when there was no controller, the index is out of range, or the
        // label is null.
        CaptionsController previousController = this.captionsController;
        if (previousController != null) {
            List<Caption> list = previousController.captions;
            int index = previousController.currentIndex;
            if (index < 0 || index >= list.size()) {
                label = defaultLabel;
            } else {
                label = list.get(index).getLabel();
                if (label == null) {
                    label = defaultLabel;
                }
            }
        } else {
            label = defaultLabel;
        }
        // A previous selection past index 0 is reported as changed back to 0 before the new
        // controller replaces it.
        if (previousController != null && previousController.currentIndex > 0) {
            previousController.captionsListener.onCaptionsChanged(0);
        }
        this.captionsController = new CaptionsController(this.localizedStrings, this.mediaPlayer, this.playbackEventHandler, this.captionsWebTrigger, label);
        this.qualityController = new TrackController(this.mediaPlayer, this.eventTracker, getProviderId(), this.captionsController, this.localizedStrings, this.mainHandler);
        // The quality event handler is pointed at the new TrackController so quality requests
        // reach the current player.
        if (this.qualityEventHandler != null) {
            this.qualityEventHandler.trackController = this.qualityController;
        }
        // mute does nothing without a player, so the handler's muted state is applied again here
        // once one exists.
        mute(this.playerStateHandler.muted);
        this.eventTracker.onMediaPlayerAttached(getProviderId());
    }

    /**
     * Synchronized together with setPreloading so the flag is read consistently across threads.
     */
    private synchronized boolean isPreloading() {
        return this.preloading;
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        int currentState;
        boolean showBuffering = true;
        if (this.mediaPlayer == null) {
            currentState = Player.STATE_IDLE;
        } else {
            currentState = this.mediaPlayer.getPlaybackState();
        }
        if (!playWhenReady) {
            this.timeEventController.handler.removeCallbacks(this.timeEventController.timeRunnable);
        }
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying() && currentState == Player.STATE_READY) {
            this.timeEventController.start();
        }
        if (playbackState != Player.STATE_READY) {
            // BUFFERING is suppressed while preloading or after entering the background; other
            // non-READY, non-ENDED states report nothing.
            if (playbackState == Player.STATE_BUFFERING && this.shouldShowBuffering && !isPreloading()) {
                this.eventTracker.onStateChanged(getProviderId(), PlaybackState.BUFFERING);
                return;
            } else if (playbackState == Player.STATE_ENDED) {
                sendPlayTime();
                this.eventTracker.onStateChanged(getProviderId(), PlaybackState.COMPLETE);
                this.metadataCueParsedController.onPlaybackCompleted();
                this.timeEventController.handler.removeCallbacks(this.timeEventController.timeRunnable);
                return;
            } else {
                return;
            }
        } else {
            sendPlayTime();
            // A READY state with playWhenReady false reports PAUSED only if the handler currently
            // shows PAUSED or BUFFERING.
            if ((this.playerStateHandler.currentState == PlayerState.PAUSED || this.playerStateHandler.currentState == PlayerState.BUFFERING) && !playWhenReady) {
                this.eventTracker.onStateChanged(getProviderId(), PlaybackState.PAUSED);
            }
            if (!this.itemLoaded) {
                this.itemLoaded = true;
                this.eventTracker.onItemLoaded(getProviderId());
            }
            if (playWhenReady) {
                // Reaching READY with playWhenReady resets the decoder retry budget.
                this.errorRetryCount = 0;
                this.metadataCueParsedController.onPlaybackStarted();
                this.analyticsTracker.onPlaying();
                TrackController trackController = this.qualityController;
                MediaPlayer2 readyPlayer = this.mediaPlayer;
                // The TrackController is re-pointed at the current player before reading formats,
                // since the player may have been rebuilt after it was created.
                trackController.mediaPlayer = readyPlayer;
                // Tracks are read once per TrackController, on the first ready-and-playing state of
                // an attached player that exposes any video or audio format. With video present,
                // audio tracks are not set here.
                if (!trackController.tracksInitialized && readyPlayer != null) {
                    List<Format> videoFormats = readyPlayer.getFormats(0);
                    List<Format> audioFormats = trackController.mediaPlayer.getFormats(1);
                    List<Format> textFormats = trackController.mediaPlayer.getFormats(2);
                    if (videoFormats.size() > 0 || audioFormats.size() > 0) {
                        trackController.setQualityLevels(videoFormats);
                        if (videoFormats.size() == 0) {
                            trackController.audioTrackIndex = 0;
                            trackController.setAudioTracks(audioFormats);
                        }
                        CaptionsController trackCaptions = trackController.captionsController;
                        // Text tracks are cleared before the new text formats are loaded, so
                        // earlier tracks are not listed twice.
                        trackCaptions.mediaPlayer.clearTextTracks();
                        trackCaptions.setTextFormats(textFormats);
                        // A caption list is published only when it holds more than one entry.
                        if (trackCaptions.captions.size() > 1) {
                            List<Caption> list = trackCaptions.captions;
                            int index = trackCaptions.currentIndex;
                            trackCaptions.captionsListener.onCaptionsList(list, index);
                        }
                        // The selected text track is applied even when it is -1; text rendering is
                        // turned on only for a real selection.
                        trackCaptions.mediaPlayer.selectTrack(2, trackCaptions.selectedTrack);
                        if (trackCaptions.selectedTrack != -1) {
                            trackCaptions.mediaPlayer.enableTextTrack();
                        }
                        trackController.tracksInitialized = true;
                    }
                }
                this.eventTracker.onStateChanged(getProviderId(), PlaybackState.PLAYING);
            }
            // shouldShowBuffering stays false only when it was already false and playback is not
            // set to play; any READY with playWhenReady turns it back on.
            if (!playWhenReady && !this.shouldShowBuffering) {
                showBuffering = false;
            }
            this.shouldShowBuffering = showBuffering;
        }
    }

    /**
     * Emits at most one onSeeked per seek, in seconds from the mapped position: 30500 ms is
     * reported as 30.5.
     */
    private void sendPlayTime() {
        if (this.seekPending) {
            this.seekPending = false;
            double position = getPosition() / 1000.0d;
            this.eventTracker.onSeeked(getProviderId(), position);
        }
    }

    @Override
    public final void onPlayerError(Exception exc) {
        exc.printStackTrace();
        // Decoder failures are retried a few times by rebuilding the player at the last known position
        if (this.errorRetryCount < 3 && (requiresSecureDecoder(exc) || isCodecException(exc))) {
            this.errorRetryCount++;
            // The handler position is in seconds and is truncated before conversion: 42.7 restarts
            // at 42000 ms, and the rebuilt player waits for play.
            double position = this.playerStateHandler.position;
            releasePlayer(true);
            this.startPositionMs = (long) position * 1000L;
            preparePlayer(false);
            return;
        }
        // Falling behind a live window resets to the default position and rebuilds the player with
        // playWhenReady true.
        if (isBehindLiveWindow(exc)) {
            this.mediaPlayer.seekToDefaultPosition();
            releasePlayer(true);
            preparePlayer(true);
            return;
        }
        ErrorInfo errorInfo = ErrorMapper.map(exc);
        String providerId = getProviderId();
        // The exception is stored in the cache under the next id, and that id travels with the
        // error event; without an exception the id is -1.
        ExceptionCache exceptionCache = this.playbackEventHandler.exceptionCache;
        int exceptionId;
        if (exc == null) {
            exceptionId = -1;
        } else {
            exceptionCache.exceptions.put(exceptionCache.nextId, exc);
            exceptionId = exceptionCache.nextId++;
        }
        this.eventTracker.onError(providerId, errorInfo.exceptionKey, errorInfo.code, exceptionId);
        this.analyticsTracker.onPlayerError(exc);
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        if (this.mediaPlayer instanceof HlsMediaPlayer) {
            HlsMediaPlayer hlsMediaPlayer = (HlsMediaPlayer) this.mediaPlayer;
            List<Format> videoFormats = hlsMediaPlayer.getFormats(0);
            int currentIndex = hlsMediaPlayer.currentQualityIndex;
            Format videoFormat = hlsMediaPlayer.exoPlayer.getVideoFormat();
            // Empty when the current video format has no HLS variant carrying an audio group; the
            // first variant found with a group id wins.
            String groupId = "";
            if (videoFormat != null && videoFormat.metadata != null && videoFormat.metadata.length() > 0) {
                search:
                for (int entryIndex = 0; entryIndex < videoFormat.metadata.length(); entryIndex++) {
                    if (videoFormat.metadata.get(entryIndex) instanceof HlsTrackMetadataEntry) {
                        Iterator<HlsTrackMetadataEntry.VariantInfo> iterator = ((HlsTrackMetadataEntry) videoFormat.metadata.get(entryIndex)).variantInfos.iterator();
                        while (iterator.hasNext()) {
                            HlsTrackMetadataEntry.VariantInfo variantInfo = iterator.next();
                            if (variantInfo.audioGroupId != null) {
                                groupId = variantInfo.audioGroupId;
                                break search;
                            }
                        }
                    }
                }
            }
            // audioGroupId starts as NO_ID (null), which equals no string, so the first call
            // always builds the audio list.
            if (!groupId.equals(this.audioGroupId)) {
                this.audioGroupId = groupId;
                TrackController trackController = this.qualityController;
                List<Format> audioFormats = trackController.mediaPlayer.getFormats(1);
                trackController.audioTrackIndex = 0;
                // With a group id, only formats whose HLS metadata entry has that group id are
                // kept; formats with null metadata are also kept, but formats with empty metadata
                // are dropped. With no group id and some audio formats, all of them are used.
                if (!groupId.isEmpty() || audioFormats.size() <= 0) {
                    List<Format> groupFormats = new ArrayList<>();
                    for (Format format : audioFormats) {
                        if (format.metadata == null || format.metadata.length() <= 0) {
                            if (format.metadata == null) {
                                groupFormats.add(format);
                            }
                        } else {
                            for (int entryIndex = 0; entryIndex < format.metadata.length(); entryIndex++) {
                                if (format.metadata.get(entryIndex) instanceof HlsTrackMetadataEntry) {
                                    HlsTrackMetadataEntry hlsTrackMetadataEntry = (HlsTrackMetadataEntry) format.metadata.get(entryIndex);
                                    if (hlsTrackMetadataEntry.groupId != null && hlsTrackMetadataEntry.groupId.equals(groupId)) {
                                        groupFormats.add(format);
                                    }
                                }
                            }
                        }
                    }
                    trackController.setAudioTracks(groupFormats);
                } else {
                    trackController.setAudioTracks(audioFormats);
                }
            }
            // A format matches when width, height and bitrate agree, using average bitrate when it
            // is positive and peak bitrate otherwise. For example, with index 1 current, a
            // 1280x720 entry at index 2 with the same 2000000 average bitrate becomes current and
            // fires one AUTO event.
            for (int formatIndex = 0; formatIndex < videoFormats.size(); formatIndex++) {
                Format format = videoFormats.get(formatIndex);
                boolean otherIndex = currentIndex != formatIndex;
                if (videoFormat != null && format.height == videoFormat.height && format.width == videoFormat.width && (format.averageBitrate > 0 ? format.averageBitrate : format.peakBitrate) == (videoFormat.averageBitrate > 0 ? videoFormat.averageBitrate : videoFormat.peakBitrate) && otherIndex) {
                    hlsMediaPlayer.currentQualityIndex = formatIndex;
                    QualityLevel level = this.qualityController.getQualityLevel(videoFormat);
                    if (level != null) {
                        String reason = VisualQualityEvent.Reason.AUTO.name();
                        this.qualityController.eventTracker.onVisualQualityChanged(this.qualityController.providerId, true, level, reason);
                        return;
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        if (!timeline.isEmpty()) {
            Timeline.Window window = new Timeline.Window();
            timeline.getWindow(0, window);
            // A window whose duration is still unknown (C.TIME_UNSET) changes nothing here and the
            // previous seek range is kept.
            if (window.getDurationMs() > C.TIME_UNSET) {
                this.defaultPositionMs = window.getDefaultPositionMs();
                // Live streams end the range at the default position and others at the full
                // duration; both are converted to whole seconds by long division.
                this.seekRange = new SeekRange(0, (window.isLive() ? window.getDefaultPositionMs() : window.getDurationMs()) / 1000, window.getDefaultPositionMs() / 1000);
                if (!isPreloading()) {
                    this.eventTracker.onSeekRangeChanged(getProviderId(), this.seekRange.getStart(), this.seekRange.getEnd());
                }
                if (manifest instanceof HlsManifest) {
                    this.isDynamic = !((HlsManifest) manifest).mediaPlaylist.hasEndTag;
                } else if (manifest instanceof DashManifest) {
                    this.isDynamic = ((DashManifest) manifest).dynamic;
                } else {
                    this.isDynamic = false;
                }
                this.isLiveWindow = this.isDynamic && this.defaultPositionMs > 120000;
                // livePositionMs is taken from the range only while it holds its reset value, so a
                // position set by seek survives timeline updates.
                if (this.isLiveWindow && this.livePositionMs == -25000) {
                    this.livePositionMs = this.seekRange.getDefaultLivePosition() * 1000L;
                }
                // Dispatch is held back during preloading and ads; play sends the stored range
                // again.
                if (!this.isAdPlaying && !isPreloading()) {
                    this.internalOnlyEventDispatcher.dispatch(InternalEventType.SEEK_RANGE, new SeekRangeEvent(this.player, this.seekRange));
                }
            }
        }
    }

    @Override
    public void play() {
        this.providerManager.setActiveProvider(this);
        this.exoPlayerController.onPlayRequested();
        if (isPreloading()) {
            this.analyticsTracker.onPlaybackRequested();
            setPreloading(false);
        }
        if (!(this.seekRange == null || this.isAdPlaying)) {
            this.eventTracker.onSeekRangeChanged(getProviderId(), this.seekRange.getStart(), this.seekRange.getEnd());
            this.internalOnlyEventDispatcher.dispatch(InternalEventType.SEEK_RANGE, new SeekRangeEvent(this.player, this.seekRange));
        }
        // Playback may start in the background only when background audio or picture-in-picture is
        // allowed; otherwise playWhenReady is false and play is queued for onExitBackground.
        boolean canPlay = !this.inBackground || this.player.allowsBackgroundAudio() || this.player.isInPictureInPictureMode();
        // An existing player only has playWhenReady changed; without one, a full rebuild is
        // started with the same flag.
        if (this.mediaPlayer != null) {
            this.exoPlayerController.prepareForPlayback();
            this.mediaPlayer.setPlayWhenReady(canPlay);
        } else {
            this.exoPlayerController.prepareForPlayback();
            releasePlayer(false);
            preparePlayer(canPlay);
        }
        if (!canPlay) {
            this.pendingRunnables.add(this::play);
        }
    }

    @Override
    public void pause() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setPlayWhenReady(false);
            this.eventTracker.onStateChanged(getProviderId(), PlaybackState.PAUSED);
        }
    }

    @Override
    public void load() {
        this.eventTracker.onStateChanged(getProviderId(), PlaybackState.LOADING);
        if (!isPreloading()) {
            this.analyticsTracker.onPlaybackRequested();
            this.providerManager.setActiveProvider(this);
        }
        this.itemLoaded = false;
        this.seekPending = false;
        releasePlayer(true);
        preparePlayer(false);
    }

    @Override
    public void stop() {
        releasePlayer(true);
        this.startPositionMs = 0;
    }

    @Override
    public void seek(final float position) {
        this.seekPending = true;
        final long mappedPosition = toMappedPosition(position);
        long mappedLivePosition = toMappedPosition(this.livePositionMs / 1000L);
        if (this.mediaPlayer != null && mappedPosition < Long.MAX_VALUE) {
            if (!this.isLiveWindow || mappedPosition != mappedLivePosition || !this.canSeekToLive) {
                this.eventTracker.onSeekStarted(getProviderId());
                long seekPositionMs = Math.abs(mappedPosition);
                this.mediaPlayer.seekTo(seekPositionMs);
                this.livePositionMs = seekPositionMs;
                return;
            }
            this.livePositionMs = this.defaultPositionMs;
            this.eventTracker.onSeekStarted(getProviderId());
            this.mediaPlayer.seekToLiveEdge();
        }
    }

    @Override
    public void setPlaybackRate(final float playbackRate) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setPlaybackSpeed(playbackRate);
        }
    }

    @Override
    public final synchronized void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        if (playbackParameters == null) {
            setPlaybackRate(1.0f);
            return;
        }
        this.playbackRate = playbackParameters.speed;
        this.eventTracker.onPlaybackRateChanged(getProviderId(), this.playbackRate);
    }

    @Override
    public void setCurrentQuality(final int qualityLevelIndex) {
        this.qualityController.selectTrack(0, qualityLevelIndex);
    }

    @Override
    public void setCurrentAudioTrack(final int track) {
        this.qualityController.selectTrack(1, track);
    }

    @Override
    public void mute(final boolean mute) {
        if (this.mediaPlayer != null) {
            this.muted = mute;
            if (mute) {
                this.savedVolume = this.mediaPlayer.getVolume();
                this.mediaPlayer.setVolume(0.0f);
                return;
            }
            this.mediaPlayer.setVolume(this.savedVolume);
        }
    }

    @Override
    public void volume(final float volume) {
        if (this.mediaPlayer != null) {
            this.savedVolume = volume;
            if (!this.muted) {
                this.mediaPlayer.setVolume(volume);
            }
            this.eventTracker.onVolumeChanged(getProviderId(), volume);
        }
    }

    @Override
    public boolean isAudioFile() {
        if (this.mediaPlayer != null) {
            List<Format> audioFormats = this.mediaPlayer.getFormats(1);
            List<Format> videoFormats = this.mediaPlayer.getFormats(0);
            List<Format> textFormats = this.mediaPlayer.getFormats(2);
            if (!audioFormats.isEmpty() && videoFormats.isEmpty() && textFormats.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public final boolean isAudioOnlyPlayback() {
        if (this.mediaPlayer != null) {
            List<Format> audioFormats = this.mediaPlayer.getFormats(1);
            List<Format> videoFormats = this.mediaPlayer.getFormats(0);
            if (!audioFormats.isEmpty() && videoFormats.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSubtitlesTrack(final int index) {
        TrackController trackController = this.qualityController;
        if (trackController != null) {
            trackController.selectTrack(2, index);
        }
        this.subtitlesIndex = index;
    }

    @Override
    public final void selectCaptionLocale(final Locale locale) {
        TrackController trackController = this.qualityController;
        if (trackController != null) {
            CaptionsController captionsController = trackController.captionsController;
            String displayName = locale.getDisplayName();
            int index = 0;
            boolean found = false;
            while (true) {
                if (index >= captionsController.captions.size()) {
                    break;
                }
                String label = captionsController.captions.get(index).getLabel();
                if (label != null && displayName.contains(label)) {
                    captionsController.setCurrentCaption(index);
                    found = true;
                    break;
                } else {
                    index++;
                }
            }
            if (!found) {
                StringBuilder sb = new StringBuilder("Caption specified: ");
                sb.append(locale);
                sb.append(" (");
                sb.append(displayName);
                sb.append(") is not listed in the current captions track");
                Log.w("JWPlayer", sb.toString());
            }
        }
    }

    @Override
    public final synchronized long getPosition() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        double position = 0.0d;
        if (!this.isLiveWindow && !this.isDynamic) {
            position = (double) this.mediaPlayer.getCurrentPosition();
        } else {
            long livePosition = this.livePositionMs;
            position = livePosition;
            if (this.isLiveWindow && livePosition > 0) {
                position += (double) getDuration();
            }
        }
        return (long) position;
    }

    @Override
    public final synchronized long getDuration() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        if (this.isDynamic) {
            // -1000 marks a live stream without a seekable window
            return !this.isLiveWindow ? -1000L : -this.mediaPlayer.getDuration();
        } else if (!this.isLiveWindow) {
            return this.mediaPlayer.getDuration();
        } else {
            return -this.mediaPlayer.getDuration();
        }
    }

    @Override
    public final synchronized long getRawPosition() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getBufferPercentage() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        return this.mediaPlayer.getBufferedPercentage();
    }

    @Override
    public final void onEnterBackground() {
        this.shouldShowBuffering = false;
        this.inBackground = true;
    }

    @Override
    public final void onExitBackground() {
        this.inBackground = false;
        if (!this.pendingRunnables.isEmpty()) {
            Runnable runnable = this.pendingRunnables.get(this.pendingRunnables.size() - 1);
            this.mainHandler.post(runnable);
            this.pendingRunnables.clear();
        }
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void destroy() {
        // Releases the player and surface, then stops time-event callbacks that may still be
        // pending.
        releasePlayer(true);
        this.timeEventController.handler.removeCallbacks(this.timeEventController.timeRunnable);
    }

    @Override
    public final ExoPlayerController getExoPlayerController() {
        return this.exoPlayerController;
    }

    /**
     * Limited to unexpected-type playback errors.
     */
    private static boolean isCodecException(Exception exc) {
        if (exc instanceof ExoPlaybackException && ((ExoPlaybackException) exc).type == ExoPlaybackException.TYPE_UNEXPECTED) {
            // The whole cause chain is searched for a MediaCodec.CodecException.
            for (Throwable cause = ((ExoPlaybackException) exc).getUnexpectedException(); cause != null; cause = cause.getCause()) {
                if (cause instanceof MediaCodec.CodecException) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Limited to renderer-type playback errors.
     */
    private boolean requiresSecureDecoder(Exception exc) {
        // The first decoder-initialization exception in the chain decides the result, even if a
        // deeper cause would differ.
        if (exc instanceof ExoPlaybackException && ((ExoPlaybackException) exc).type == ExoPlaybackException.TYPE_RENDERER) {
            for (Throwable rendererException = ((ExoPlaybackException) exc).getRendererException(); rendererException != null; rendererException = rendererException.getCause()) {
                if (rendererException instanceof MediaCodecRenderer.DecoderInitializationException) {
                    return ((MediaCodecRenderer.DecoderInitializationException) rendererException).secureDecoderRequired;
                }
            }
        }
        return false;
    }

    /**
     * Walks the source exception's cause chain for a BehindLiveWindowException.
     */
    private static boolean isBehindLiveWindow(Exception exc) {
        if (exc instanceof ExoPlaybackException && ((ExoPlaybackException) exc).type == ExoPlaybackException.TYPE_SOURCE) {
            for (Throwable sourceException = ((ExoPlaybackException) exc).getSourceException(); sourceException != null; sourceException = sourceException.getCause()) {
                if (sourceException instanceof BehindLiveWindowException) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Seconds to ms, clamped against the signed duration. A 600000 ms stream maps -10 to 590000
     * and 700 to 600000. In a live window whose duration is -300000, -30 maps to 270000 and
     * positive values pass unchanged.
     */
    private long toMappedPosition(float positionSeconds) {
        long positionMs = (long) (1000.0f * positionSeconds);
        long duration = getDuration();
        return this.isLiveWindow ? positionMs < 0 ? Math.abs(duration) + positionMs : positionMs : positionMs < 0 ? duration + positionMs : Math.min(positionMs, duration);
    }

    @Override
    public final void onCues(CueGroup cueGroup) {
        List<CaptionText> captionTexts = this.captionTextConverter.convertCues(cueGroup.cues);
        this.internalCaptionsEventDispatcher.dispatch(EventType.CAPTION_TEXT, new CaptionTextEvent(this.player, captionTexts));
        this.externalCaptionsEventDispatcher.dispatch(EventType.CAPTION_TEXT, new CaptionTextEvent(this.player, captionTexts));
        CaptionsMonitor.captionsMonitor(cueGroup.cues);
    }

    /**
     * Synchronized with isPreloading; setSource and play change the flag.
     */
    private synchronized void setPreloading(boolean preloading) {
        this.preloading = preloading;
    }
}
