/*
 * Runs a full offline download of a DASH clip against a local HTTP server and a Robolectric-built
 * OfflineDownloadService. The server serves files from the test resources under /dash and honours
 * byte ranges. A latch can hold the media responses so the download stays in progress. The test
 * prepares a DownloadHelper, reads the offered track options, starts the download and hands each
 * service intent over by hand. It then checks progress, completion, the cache and removal.
 * Main-looper time only moves inside waitFor.
 */
package com.longtailvideo.jwplayer.offline.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadHelper;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.datasource.cache.Cache;

import com.jwplayer.api.parsing.json.PlaylistItemJsonHelper;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.jwplayer.pub.api.offline.MediaDownloadOption;
import com.jwplayer.pub.api.offline.MediaDownloadResultListener;
import com.jwplayer.pub.api.offline.OfflineDownloadService;
import com.longtailvideo.jwplayer.offline.download.DownloadCacheProvider;
import com.longtailvideo.jwplayer.offline.download.DownloadRegistry;
import com.longtailvideo.jwplayer.offline.license.LicenseDownloader;
import com.longtailvideo.jwplayer.offline.tracks.ExoTrackConverter;
import com.longtailvideo.jwplayer.offline.tracks.FormatFilter;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaDownloaderTest {
    private HttpServer server;
    /**
     * Read on the server's handler threads and set on the test thread, hence volatile.
     */
    private volatile boolean holdMedia;
    /**
     * Released once, either by the test after progress has been seen or by stopServer, so a held
     * response never outlives the test.
     */
    private final CountDownLatch mediaGate = new CountDownLatch(1);
    private ServiceController<OfflineDownloadService> service;
    /**
     * Each delivered intent gets the next start ID, beginning at 1.
     */
    private int startId;

    /**
     * Every reported percentage in arrival order; the last one is expected to be 100.
     */
    private final List<Float> updates = new ArrayList<>();
    private List<MediaDownloadOption> videoOptions;
    private List<MediaDownloadOption> audioOptions;
    private List<MediaDownloadOption> textOptions;
    private String completed;

    /**
     * Stores options, progress and the completed media ID in fields the test polls. A reported
     * failure is turned into an AssertionError.
     */
    private final MediaDownloadResultListener listener = new MediaDownloadResultListener() {
        @Override
        public void onDownloadOptionsAvailable(List<MediaDownloadOption> video, List<MediaDownloadOption> audio, List<MediaDownloadOption> text) {
            videoOptions = video;
            audioOptions = audio;
            textOptions = text;
        }

        @Override
        public void onDownloadUpdate(String mediaId, float percentDownloaded) {
            updates.add(percentDownloaded);
        }

        @Override
        public void onDownloadComplete(String mediaId) {
            completed = mediaId;
        }

        @Override
        public void onMediaDownloadFailed(Exception exception) {
            throw new AssertionError(exception);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, read back later through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A one-second clip as DASH, one file per stream, read by byte ranges.
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            byte[] body;
            // The request path maps straight onto a resource, for example /clip.mpd to
            // /dash/clip.mpd.
            try (InputStream in = getClass().getResourceAsStream("/dash" + name)) {
                body = in.readAllBytes();
            }
            // Only .mp4 requests wait, so the manifest is answered at once and options can be
            // offered while media is held. The wait is capped at 10 s, after which the handler
            // throws.
            try {
                // While held, the download stays in its downloading state.
                if (name.endsWith(".mp4") && holdMedia && !mediaGate.await(10, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("media never released");
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait; the flag is restored and the request is still
                // answered.
                Thread.currentThread().interrupt();
            }
            // Without a matching Range header, the whole body goes back with status 200.
            int start = 0;
            int end = body.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            Matcher matcher = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
            int status = 200;
            // For example, bytes=100-199 of a 1000-byte file gives start 100, end 199,
            // Content-Range "bytes 100-199/1000" and a 100-byte 206 reply.
            if (matcher != null && matcher.matches()) {
                start = Integer.parseInt(matcher.group(1));
                // An open end such as bytes=100- runs to the last byte.
                end = matcher.group(2).isEmpty() ? end : Integer.parseInt(matcher.group(2));
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
                status = 206;
            }
            // The declared length equals the byte count written next, end + 1 - start.
            exchange.sendResponseHeaders(status, end + 1 - start);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, start, end + 1 - start);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Releases any response still held before the server stops, so no handler thread stays
        // blocked on the latch.
        mediaGate.countDown();
        server.stop(0);
    }

    @Test
    public void offersOptionsThenDownloadsReportsAndRemoves() {
        Application app = RuntimeEnvironment.getApplication();
        // Downloads wait for a validated network.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The shadow now reports the active network as validated.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // create() runs only onCreate; start commands reach the service later through
        // deliverStartedService.
        service = Robolectric.buildService(OfflineDownloadService.class).create();
        DownloadManager manager = service.get().getDownloadManager();
        // The registry wraps the same DownloadManager instance the service returned.
        DownloadRegistry registry = new DownloadRegistry(manager);
        MediaDownloader downloader = new MediaDownloader(new DefaultRenderersFactory(app), DownloadCacheProvider.getHttpDataSourceFactory(), new FormatFilter(),
                new LicenseDownloader(new DefaultRenderersFactory(app), DownloadCacheProvider.getHttpDataSourceFactory()), manager,
                new PlaylistItemJsonHelper(), new ExoTrackConverter("Unknown audio", "Unknown text"));
        // The port is only known once the server has started.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.mpd";
        // The SDK's download API fills these in and prepares the helper.
        downloader.mediaItem = new MediaItem.Builder().setUri(url).setMediaId("clip").setTag(new PlaylistItem("Clip", url)).build();
        downloader.resultListener = listener;
        downloader.downloadHelper = DownloadHelper.forMediaItem(app, downloader.mediaItem, downloader.renderersFactory, downloader.httpDataSourceFactory);
        // Preparation finishes later, and the options reach the listener then, which is why the
        // next step waits for them.
        downloader.downloadHelper.prepare(new MediaDownloaderCallback(downloader, app));
        waitFor(() -> videoOptions != null);
        assertEquals("48p (50kbps)", videoOptions.get(0).getLabel());
        assertEquals("English", audioOptions.get(0).getLabel());
        // The clip offers video and audio options but no text tracks.
        assertTrue(textOptions.isEmpty());

        // The chosen tracks are queued; while their media is held the timer reports progress.
        holdMedia = true;
        // holdMedia is already set, so the first media request blocks.
        downloader.startDownload(app, videoOptions.get(0), audioOptions, textOptions);
        // startDownload sends an intent to the service; it only takes effect once handed over
        // here.
        waitFor(this::deliverStartedService);
        waitFor(() -> !updates.isEmpty());
        mediaGate.countDown();
        waitFor(() -> completed != null);
        assertEquals("clip", completed);
        // The final update is exactly 100.
        assertEquals(100f, updates.get(updates.size() - 1), 0f);
        // No timer goes on reporting once the download completed.
        int reported = updates.size();
        // Two seconds of looper time would fire any progress report still scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(reported, updates.size());
        assertEquals(Download.STATE_COMPLETED, registry.getDownload("clip").state);
        Cache cache = DownloadCacheProvider.getCache(app);
        // Cache space above zero shows the media landed in the shared download cache.
        assertTrue(cache.getCacheSpace() > 0);

        // Removal also arrives as a service intent and is handed over next. The entry then leaves
        // the registry, and the cache drops to 0.
        MediaDownloader.removeDownload(app, "clip");
        waitFor(this::deliverStartedService);
        waitFor(() -> registry.getDownload("clip") == null);
        assertEquals(0, cache.getCacheSpace());
    }

    // Hands the next intent sent to the download service to it, as the system would.
    private boolean deliverStartedService() {
        // Robolectric only records startService calls; nothing reaches the service until this
        // method takes the next intent off that queue.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            return false;
        }
        // Each intent is delivered once, in the order sent, with a fresh start ID.
        service.get().onStartCommand(intent, 0, ++startId);
        return true;
    }

    // The download manager reports on the main looper; its clock moves 100 ms per round.
    private static void waitFor(BooleanSupplier condition) {
        // A 10 s real-time limit, no matter how far the looper clock has moved.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Moves the main looper's clock by 100 ms and runs what became due; the 10 ms sleep
            // gives the server and download threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
