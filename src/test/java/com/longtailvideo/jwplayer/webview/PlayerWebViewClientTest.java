/*
 * Checks that PlayerWebViewClient hands requests for the asset host to the WebViewAssetLoader,
 * which serves a file written to internal storage. It also checks that for an outside https link
 * the client returns true and starts an ACTION_VIEW intent, read back from Robolectric's shadow of
 * the application.
 */
package com.longtailvideo.jwplayer.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewAssetLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerWebViewClientTest {

    @Test
    public void servesLocalFilesAndHandsLinksToTheOpener() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "player");
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), "<p>player</p>".getBytes(StandardCharsets.UTF_8));
        // Under the loader's default host appassets.androidplatform.net, /player/index.html maps
        // to index.html inside dir, which the request below relies on.
        WebViewAssetLoader loader = new WebViewAssetLoader.Builder()
                .addPathHandler("/player/", new WebViewAssetLoader.InternalStoragePathHandler(context, dir)).build();
        PlayerWebViewClient client = new PlayerWebViewClient(context, loader, view -> { }, "");
        WebView webView = new WebView(context);

        WebResourceResponse response = client.shouldInterceptRequest(webView, request("https://appassets.androidplatform.net/player/index.html"));
        // The body must be exactly the bytes written above, so the request reached the path
        // handler and was not loaded from the network.
        assertEquals("<p>player</p>", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));

        // True means the WebView does not load the link itself; the client started an activity for
        // it instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.example.com/more"));
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://www.example.com/more"), opened.getData());
    }

    /**
     * A main-frame GET with no headers, no redirect and no gesture; only the URL varies between
     * calls.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
