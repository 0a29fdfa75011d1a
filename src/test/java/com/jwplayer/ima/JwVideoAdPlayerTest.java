/*
 * Plays a 0.2 s silent WAV file through JwVideoAdPlayer backed by a real ExoPlayer, and records
 * the IMA player callbacks as strings. Each test builds the player through resumedAdPlayer, then
 * loads and plays the ad. After each step it calls runUntil, which advances the main looper until
 * the expected callback shows up. The shared events list is what both tests assert on. The
 * lifecycle registry held by the test class is what the second test drives to pause and resume the
 * ad.
 */
package com.jwplayer.ima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.metadata.MetadataRenderer;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.media.utils.ProtocolRelativeUrlUtil;
import com.jwplayer.media.utils.SurfaceManager;
import com.jwplayer.pub.api.configuration.PlayerConfig;
import com.jwplayer.pub.api.media.markers.CueMarker;
import com.longtailvideo.jwplayer.core.PlayerStateHandler;
import com.longtailvideo.jwplayer.core.WebPlayer;
import com.longtailvideo.jwplayer.player.ExoPlayerController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JwVideoAdPlayerTest implements LifecycleOwner {
    /**
     * Gives each test a fresh directory for the generated WAV file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Callback names in arrival order, filled by recorder().
     */
    private final List<String> events = new ArrayList<>();
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Test
    public void playsAdMediaAndReportsPlayPauseEnd() throws Exception {
        // The ad media is the local WAV file, addressed by its file URI.
        AdMediaInfo ad = new AdMediaInfo(silentWav(folder.newFile("ad.wav")).toURI().toString());
        JwVideoAdPlayer adPlayer = resumedAdPlayer();

        adPlayer.loadAd(ad, null);
        // Not prepared yet: the duration is unknown.
        assertSame(VideoProgressUpdate.VIDEO_TIME_NOT_READY, adPlayer.getAdProgress());
        adPlayer.playAd(ad);
        runUntil("play");
        // 200 ms follows from the file: 3200 data bytes at a byte rate of 16000 per second.
        assertEquals(200, adPlayer.getAdProgress().getDurationMs());
        adPlayer.pauseAd(ad);
        runUntil("pause");
        // Calling playAd after a pause is expected to report resume rather than a second play.
        adPlayer.playAd(ad);
        runUntil("end");

        assertEquals(Arrays.asList("play", "pause", "resume", "end"), events);
    }

    @Test
    public void pausesTheAdWhileTheAppIsPaused() throws Exception {
        AdMediaInfo ad = new AdMediaInfo(silentWav(folder.newFile("ad.wav")).toURI().toString());
        JwVideoAdPlayer adPlayer = resumedAdPlayer();
        adPlayer.loadAd(ad, null);
        adPlayer.playAd(ad);
        runUntil("play");

        // The player is not active: the ad waits while the app is paused and goes on at resume.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        runUntil("pause");
        assertEquals(Arrays.asList("play", "pause"), events);
        // Returning to RESUMED lets the ad go on from where it waited and play to its end.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        runUntil("end");
        assertEquals(Arrays.asList("play", "pause", "resume", "end"), events);
    }

    private JwVideoAdPlayer resumedAdPlayer() {
        // The only renderer takes metadata, so no decoder is needed and the player's own clock
        // drives the audio-only ad to its end.
        RenderersFactory metadataOnly = (handler, video, audio, text, metadata) -> new Renderer[] {new MetadataRenderer(metadata, handler.getLooper())};
        // Every player this controller gets from the supplier uses only the metadata renderer.
        ExoPlayerController controller = new ExoPlayerController(() -> new ExoPlayer.Builder(RuntimeEnvironment.getApplication(), metadataOnly).build());
        // The lifecycle is already RESUMED before the ad player is built, so the ON_PAUSE in the
        // second test is a real transition from resumed.
        lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        JwVideoAdPlayer adPlayer = new JwVideoAdPlayer(new LifecycleEventDispatcher(lifecycle), controller, webPlayer(), playerState(), new SurfaceManager(), new ProtocolRelativeUrlUtil());
        // The recorder must be attached before any load or play, or early callbacks would be
        // missed.
        adPlayer.addCallback(recorder());
        return adPlayer;
    }

    /**
     * Returns once the event is recorded or after 2000 rounds, about 20 s of looper time. It never
     * fails by itself, so a missing event shows up in the next assertion instead.
     */
    private void runUntil(String event) throws InterruptedException {
        for (int i = 0; i < 2000 && !events.contains(event); i++) {
            // Each round moves the main looper's clock by 10 ms and runs what became due; the 1 ms
            // real sleep gives ExoPlayer's own playback thread time to post its next updates.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
    }

    /** 0.2 s of 8 kHz mono 16-bit silence. */
    private static File silentWav(File file) throws Exception {
        // 8000 samples per second × 2 bytes × 0.2 s = 3200 bytes.
        int dataSize = 3200;
        // A plain PCM WAV header is 44 bytes, and its integer fields are little-endian.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the data,
        // 3236 here.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // fmt fields in order: chunk size 16, format 1 (PCM), 1 channel, 8000 Hz, byte rate 16000
        // (8000 × 2), block align 2, 16 bits per sample.
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        // The data chunk length matches the zero bytes written after the header.
        header.put("data".getBytes()).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            // A new byte array is all zeros, which in 16-bit PCM is silence.
            out.write(new byte[dataSize]);
        }
        return file;
    }

    /**
     * Only the five state callbacks record anything. Progress and volume updates are ignored, so
     * the list holds just the transitions the tests assert on. An error would appear as "error"
     * and break the expected lists.
     */
    private VideoAdPlayer.VideoAdPlayerCallback recorder() {
        return new VideoAdPlayer.VideoAdPlayerCallback() {
            @Override
            public void onAdProgress(AdMediaInfo info, VideoProgressUpdate update) {
            }

            @Override
            public void onPlay(AdMediaInfo info) {
                events.add("play");
            }

            @Override
            public void onPause(AdMediaInfo info) {
                events.add("pause");
            }

            @Override
            public void onResume(AdMediaInfo info) {
                events.add("resume");
            }

            @Override
            public void onEnded(AdMediaInfo info) {
                events.add("end");
            }

            @Override
            public void onError(AdMediaInfo info) {
                events.add("error");
            }

            @Override
            public void onVolumeChanged(AdMediaInfo info, int percentage) {
            }
        };
    }

    /**
     * A stub whose methods do nothing; the ad player only needs an instance.
     */
    private static WebPlayer webPlayer() {
        return new WebPlayer() {
            @Override
            public void notifyPlayStarted() {
            }

            @Override
            public void setCueMarkers(List<CueMarker> cueMarkers) {
            }
        };
    }

    /**
     * Reports no config, full volume and an inactive player.
     */
    private static PlayerStateHandler playerState() {
        return new PlayerStateHandler() {
            @Override
            public PlayerConfig getPlayerConfig() {
                return null;
            }

            @Override
            public int getVolumePercent() {
                return 100;
            }

            // Kept false in both tests; the pause test's expected sequence depends on it.
            @Override
            public boolean isPlayerActive() {
                return false;
            }
        };
    }
}
