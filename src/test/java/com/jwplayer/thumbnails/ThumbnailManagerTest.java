/*
 * Serves a WebVTT thumbnail track and its PNG sprite from a local HTTP server. It then checks that
 * ThumbnailManager, fed playlist-item events through a PlaylistEventDispatcher, returns the right
 * tile of the sprite for a playback position. The requests are answered on server threads, so the
 * test polls getThumbnail while idling the main looper and sleeping. After that it dispatches a
 * slow track followed by a fast one, and finally an item without tracks, to show that only the
 * latest item's thumbnails are kept.
 */
package com.jwplayer.thumbnails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.jwplayer.core.network.VolleyRequestFactory;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.jwplayer.pub.api.media.playlists.PlaylistItem;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.PlaylistEventType;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailManagerTest {

    @Test
    public void thumbnailTrackGivesTheSpritePartOfAPosition() throws Exception {
        // An 8x2 sprite: red on the left half, blue on the right half.
        Bitmap sprite = Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888);
        sprite.eraseColor(Color.RED);
        // setPixels with offset 0, stride 4, x 4, y 0, width 4 and height 2 writes the eight blue
        // pixels over columns 4 to 7 of both rows.
        sprite.setPixels(new int[] {Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE}, 0, 4, 4, 0, 4, 2);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        sprite.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Two cues: 0 to 5 s shows the left 4x2 tile, and 5 to 10 s the tile starting at x 4.
        byte[] vtt = ("WEBVTT\n\n00:00.000 --> 00:05.000\nimages/sprite.png#xywh=0,0,4,2\n\n"
                + "00:05.000 --> 00:10.000\nimages/sprite.png#xywh=4,0,4,2\n").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which the track URL reads back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any .png path gets the sprite; every other path gets the track text.
            byte[] body = path.endsWith(".png") ? png.toByteArray() : vtt;
            if (path.endsWith("slow.vtt")) {
                LockSupport.parkNanos(300_000_000L);
                // Replacing 00:0 turns 00:00.000 and 00:05.000 into 00:20.000 and 00:25.000, so
                // the slow track's first cue covers 20 to 25 s. This answer is sent only after a
                // 300 ms park.
                body = new String(vtt, StandardCharsets.UTF_8).replace("00:0", "00:2").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool lets a parked slow request run alongside the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        try {
            PlaylistEventDispatcher dispatcher = new PlaylistEventDispatcher();
            ThumbnailManager manager = new ThumbnailManager(RuntimeEnvironment.getApplication(), dispatcher, new VolleyRequestFactory(), new WebVttThumbnailParser());
            Caption thumbnails = new Caption.Builder().kind(CaptionType.THUMBNAILS)
                    .file("http://127.0.0.1:" + server.getAddress().getPort() + "/media/thumbs.vtt").build();

            // The item's only caption is the thumbnail track.
            dispatcher.dispatch(PlaylistEventType.PLAYLIST_ITEM, new PlaylistItemEvent(null, new PlaylistItem(Arrays.asList(thumbnails))));
            // Up to 500 rounds of idling and 10 ms sleeps, about 5 s, until 6 s has a thumbnail.
            for (int i = 0; i < 500 && manager.getThumbnail(6) == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }

            // 6 s falls in the second cue, so the result is the 4x2 right tile, blue at (0,1).
            Bitmap thumbnail = manager.getThumbnail(6);
            assertNotNull(thumbnail);
            assertEquals(4, thumbnail.getWidth());
            assertEquals(2, thumbnail.getHeight());
            assertEquals(Color.BLUE, thumbnail.getPixel(0, 1));
            // 1.5 s falls in the first cue: the left tile, red at its right edge (3,0).
            assertEquals(Color.RED, manager.getThumbnail(1.5).getPixel(3, 0));
            // 12 s is past the last cue's 10 s end, so there is no thumbnail.
            assertNull(manager.getThumbnail(12));

            // The late answer of the previous item's track (20 s to 25 s) does not replace the cues.
            Caption slow = new Caption.Builder().kind(CaptionType.THUMBNAILS).file(thumbnails.getFile().replace("thumbs", "slow")).build();
            dispatcher.dispatch(PlaylistEventType.PLAYLIST_ITEM, new PlaylistItemEvent(null, new PlaylistItem(Arrays.asList(slow))));
            // The fast track is dispatched right after, so its cues come first and the slow answer
            // arrives about 300 ms later.
            dispatcher.dispatch(PlaylistEventType.PLAYLIST_ITEM, new PlaylistItemEvent(null, new PlaylistItem(Arrays.asList(thumbnails))));
            for (int i = 0; i < 500 && manager.getThumbnail(6) == null; i++) {
                idle(1);
            }
            // About 500 ms more, well past the 300 ms delay, so any late slow answer has arrived
            // before the check.
            idle(50);
            assertEquals(Color.BLUE, manager.getThumbnail(6).getPixel(0, 1));
            // An item without thumbnails shows none, even when the previous item's images come late.
            manager.loadWebVtt(new String(vtt, StandardCharsets.UTF_8));
            dispatcher.dispatch(PlaylistEventType.PLAYLIST_ITEM, new PlaylistItemEvent(null, new PlaylistItem(Arrays.asList())));
            // About 300 ms for any late image to arrive.
            idle(30);
            assertNull(manager.getThumbnail(6));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Each round runs the main looper's due tasks, then sleeps 10 ms of real time for the server
     * threads.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
