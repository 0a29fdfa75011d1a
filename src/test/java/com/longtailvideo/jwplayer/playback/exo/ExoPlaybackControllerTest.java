/*
 * Plays a generated two-second WAV file through an ExoPlaybackController backed by a real
 * ExoPlayer under Robolectric, then checks the order of reported states, the duration, a seek made
 * while paused and what is left after destroy. An anonymous EventTracker appends every state and
 * seek to the lists, and runUntil polls those lists while moving the paused main looper forward,
 * so each assertion waits for the callbacks it depends on. The test calls onPlayerInitialized,
 * init and setSource before load, and pauses before seeking.
 */
package com.longtailvideo.jwplayer.playback.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media3.exoplayer.ExoPlayer;

import com.jwplayer.api.PlayerImpl;
import com.jwplayer.api.json.helpers.PlaylistItemJsonHelper;
import com.jwplayer.core.providers.ProtocolRelativeUrlUtil;
import com.jwplayer.core.providers.SurfaceManager;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.pub.api.media.captions.CaptionTextConverter;
import com.longtailvideo.jwplayer.metadata.controllers.InPlaylistTimedMetadataController;
import com.longtailvideo.jwplayer.metadata.controllers.MetadataCueParsedController;
import com.longtailvideo.jwplayer.playback.EventTracker;
import com.longtailvideo.jwplayer.playback.PlaybackState;
import com.longtailvideo.jwplayer.playback.PlayerStateHandler;
import com.longtailvideo.jwplayer.playback.TimeEventController;
import com.longtailvideo.jwplayer.playback.events.dispatchers.EventDispatcher;
import com.longtailvideo.jwplayer.playback.events.dispatchers.InternalEventDispatcher;
import com.longtailvideo.jwplayer.playback.events.handlers.PlaybackEventHandler;
import com.longtailvideo.jwplayer.player.ExoPlayerController;
import com.longtailvideo.jwplayer.util.localization.LocalizedStrings;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExoPlaybackControllerTest implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
    /**
     * Copy-on-write so runUntil can read the lists while callbacks append to them, whichever
     * thread those run on.
     */
    private final List<PlaybackState> states = new CopyOnWriteArrayList<>();
    private final List<Double> seeks = new CopyOnWriteArrayList<>();

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Test
    public void playsPausesSeeksAndReleasesAMediaFile() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File media = new File(context.getCacheDir(), "tone.wav");
        // 16000 samples at 8000 Hz make 2 seconds of audio, the 2000 ms checked below; the file is
        // 44 + 16000 × 2 = 32044 bytes.
        Files.write(media.toPath(), wav(8000, 16000));
        EventTracker tracker = new EventTracker() {
            @Override
            public void onStateChanged(String providerId, PlaybackState state) {
                states.add(state);
            }

            @Override
            public void onSeeked(String providerId, double position) {
                seeks.add(position);
            }
        };
        Handler handler = new Handler(Looper.getMainLooper());
        ExoPlayerController exoPlayerController = new ExoPlayerController(() -> new ExoPlayer.Builder(context).build());
        // The PlayerCallback methods do nothing, so a player error shows only as PLAYING never
        // arriving and runUntil failing its final assertion.
        ExoPlaybackController controller = new ExoPlaybackController(new LocalizedStrings(new JSONObject()), new LifecycleEventDispatcher(lifecycle), handler,
                exoPlayerController, new PlayerStateHandler(), null, new ExoPlaybackController.PlayerCallback() {
                    public void onPlaybackRequested() { }

                    public void onPlayerError(Exception exc) { }

                    public void onPlaying() { }
                }, new InPlaylistTimedMetadataController(tag -> { }), null, new PlaybackEventHandler(), new PlaylistItemJsonHelper(), null, false, null,
                new CaptionTextConverter(), new EventDispatcher(), new EventDispatcher(), new TimeEventController(handler, tracker), tracker,
                new ProtocolRelativeUrlUtil(), new SurfaceManager(), new InternalEventDispatcher(), new MetadataCueParsedController());
        controller.onPlayerInitialized(new PlayerImpl(null, false, null));
        controller.init("{}", "provider", 0);
        controller.setSource(Uri.fromFile(media).toString(), "audio/wav", "{\"tracks\":[]}", -1, false, 1);

        controller.load();
        controller.play();
        runUntil(() -> states.contains(PlaybackState.PLAYING));
        // load() and its prepare each report loading; play() while buffering reports buffering again.
        assertEquals(List.of(PlaybackState.LOADING, PlaybackState.LOADING, PlaybackState.BUFFERING, PlaybackState.BUFFERING, PlaybackState.PLAYING), states);
        // Duration is in milliseconds: 16000 samples / 8000 Hz = 2 s = 2000.
        assertEquals(2000, controller.getDuration());

        controller.pause();
        // The position is in seconds; 1.5f is exact as a float, so the seek is reported as exactly
        // 1.5 and read back as 1500 ms.
        controller.seek(1.5f);
        runUntil(() -> !seeks.isEmpty());
        // Index 5 is the state right after the five asserted above, so nothing may be reported
        // between PLAYING and PAUSED.
        assertEquals(PlaybackState.PAUSED, states.get(5));
        assertEquals(List.of(1.5), seeks);
        assertEquals(1500, controller.getPosition());

        controller.destroy();
        // destroy clears both the controller's field and the ExoPlayerController's current player,
        // and the position then falls back to 0.
        assertNull(controller.mediaPlayer);
        assertNull(exoPlayerController.getCurrentMediaPlayer());
        assertEquals(0, controller.getPosition());
        // A state callback that comes after the release finds no player and is taken without one.
        controller.onPlayerStateChanged(false, 1);
    }

    /**
     * Polls up to 1000 times; each round runs the main-looper tasks due in the next 10 ms of
     * Robolectric's clock, then sleeps 2 ms of real time for ExoPlayer's own playback thread,
     * about 10 s of looper time before the final assertion fails.
     */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A mono 16-bit PCM WAV file of the given rate and length holding a quiet tone. */
    private static byte[] wav(int sampleRate, int samples) {
        // A 44-byte header followed by 2 bytes per sample; WAV stores every field little-endian.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus its first 8 bytes, 36 + data; the fmt chunk gives
        // 16 bytes, PCM format 1, one channel, the rate, a byte rate of rate × 2, 2-byte frames
        // and 16 bits, and the data chunk declares samples × 2 bytes.
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // A 440 Hz sine at amplitude 1000, about 3% of the 32767 full scale, so the file is
            // quiet but not silent.
            wav.putShort((short) (1000 * Math.sin(i * 2 * Math.PI * 440 / sampleRate)));
        }
        return wav.array();
    }
}
