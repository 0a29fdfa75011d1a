/*
 * Runs OfflineLicenseTask against a loopback port with nothing listening, and checks that it
 * reports a DrmSessionException rather than a key set ID. The callback stores whichever result
 * arrives in a field. The test advances the main looper until one of them is set or 10 s pass,
 * then asserts on both.
 */
package com.longtailvideo.jwplayer.offline.license;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.DrmSession;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineLicenseTaskTest {
    private Exception failure;
    private byte[] keySetId;

    @Test
    public void reportsFailureWithoutLicenseServer() throws Exception {
        int port;
        // A port that was just freed: no licence server answers there. (The host has no Widevine module
        // either, so under Robolectric the DRM session already fails when it opens.)
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket closes at the end of the try block, so the port is free and unused when
            // the task connects.
            port = socket.getLocalPort();
        }
        // Widevine, with the licence URI pointing at that empty port.
        MediaItem.DrmConfiguration drm = new MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                .setLicenseUri("http://127.0.0.1:" + port + "/license").build();
        // An H.264 format whose DrmInitData names Widevine, the same scheme as the DRM
        // configuration.
        Format format = new Format.Builder().setSampleMimeType(MimeTypes.VIDEO_H264)
                .setDrmInitData(new DrmInitData(new DrmInitData.SchemeData(C.WIDEVINE_UUID, MimeTypes.VIDEO_MP4, new byte[] {1, 2, 3, 4})))
                .build();
        // execute starts the task; results come back only through this callback.
        new OfflineLicenseTask(format, drm, new DefaultHttpDataSource.Factory(), new LicenseCallback() {
            @Override
            public void onLicenseDownloaded(byte[] id) {
                keySetId = id;
            }

            @Override
            public void onLicenseDownloadFailed(Exception exception) {
                failure = exception;
            }
        }).execute();

        long deadline = System.currentTimeMillis() + 10_000;
        // Stops as soon as either callback has fired. On timeout both fields stay null and the
        // assertions below fail.
        while (failure == null && keySetId == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNull(keySetId);
        // If the type check fails, the message shows the actual failure, or "null".
        assertTrue(String.valueOf(failure), failure instanceof DrmSession.DrmSessionException);
    }
}
