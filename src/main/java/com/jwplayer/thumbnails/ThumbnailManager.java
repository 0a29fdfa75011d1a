package com.jwplayer.thumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.jwplayer.core.network.VolleyRequestFactory;
import com.jwplayer.pub.api.events.PlaylistItemEvent;
import com.jwplayer.pub.api.events.listeners.VideoPlayerEvents;
import com.jwplayer.pub.api.media.captions.Caption;
import com.jwplayer.pub.api.media.captions.CaptionType;
import com.longtailvideo.jwplayer.core.events.dispatchers.PlaylistEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.PlaylistEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Using the thumbnail caption tracks of the current playlist item,
 * the ThumbnailManager maintains a map of the thumbnails to be used
 * for a given position.
 *
 */
public final class ThumbnailManager implements VideoPlayerEvents.OnPlaylistItemListener {

    /**
     * Replaced as a whole on each parsed WebVTT response, and emptied when the playlist item
     * changes.
     */
    private       List<ThumbnailCue>      cues       = new ArrayList<>();

    // Created during thumbnail fetch, stores the full size thumbnail images as a map
    // Key is full thumbnail url
    // Value is the full thumbnail image
    private       HashMap<String, Bitmap> thumbnails = new HashMap<>();

    private       String                  webVttUrl;

    private final Context                 context;
    private final PlaylistEventDispatcher        playlistDispatcher;
    private final WebVttThumbnailParser              webVttParser;
    private final VolleyRequestFactory          requestQueueFactory;

    public ThumbnailManager(Context context, PlaylistEventDispatcher internalPlaylistEventDispatcher,
                            VolleyRequestFactory volleyRequestQueueFactory,
                            WebVttThumbnailParser webVttThumbnailParser) {
        this.context = context;
        this.playlistDispatcher = internalPlaylistEventDispatcher;
        this.requestQueueFactory = volleyRequestQueueFactory;
        this.webVttParser = webVttThumbnailParser;
        internalPlaylistEventDispatcher.addListener(PlaylistEventType.PLAYLIST_ITEM, this);
    }

    /**
     * Returns the first cue whose inclusive start–end range contains pos and whose image has
     * loaded, or null if there is none. A cropped cue creates a new bitmap on every call.
     */
    public final Bitmap getThumbnail(double pos) {
        Bitmap thumbnail = null;
        for (ThumbnailCue cue : cues) {
            if (pos >= cue.start && pos <= cue.end && thumbnails.containsKey(cue.url)) {
                thumbnail = thumbnails.get(cue.url);
                if (cue.crop != null) {
                    thumbnail = Bitmap.createBitmap(thumbnail,
                        cue.crop.x, cue.crop.y, cue.crop.width, cue.crop.height);
                }
                break;
            }
        }
        return thumbnail;
    }

    public final void loadWebVtt(String text) {
        String url = webVttUrl;
        List<ThumbnailCue> parsedCues = new ArrayList<>();
        // The parser receives the current webVttUrl alongside the text.
        WebVttThumbnailParser.parse(text, url, parsedCues);
        cues = parsedCues;
        // Duplicate URLs are removed so that each image is fetched once: 100 cues sharing one
        // sprite sheet make a single request.
        List<String> thumbnailURLs = new ArrayList<>();
        for (ThumbnailCue cue : cues) {
            if (!thumbnailURLs.contains(cue.url)) {
                thumbnailURLs.add(cue.url);
            }
        }
        for(String thumbnailUrl : thumbnailURLs) {
            // A max width and height of 0 tell Volley not to downscale. A failed image is only
            // logged, so its cues keep returning null.
            ImageRequest imageRequest = new ImageRequest(thumbnailUrl,
                    response -> thumbnails.put(thumbnailUrl, response), 0, 0, ImageView.ScaleType.CENTER, null,
                    error -> Log.e("JWPlayer", "Error requesting image for thumbnails from url: " + thumbnailUrl));
            VolleyRequestFactory.getRequestQueue(context).add(imageRequest);
        }
    }

    public final void onWebVttError(VolleyError error) {
        Log.e("JWPlayer", "Error loading webVttData for: " + webVttUrl);
    }

    @Override
    public final void onPlaylistItem(PlaylistItemEvent event) {
        List<Caption> captions = event.getPlaylistItem().getTracks();
        // Images, cues and the track URL are cleared, so an item without a thumbnails track
        // yields null thumbnails, and late answers of the previous item are not used.
        thumbnails.clear();
        cues = new ArrayList<>();
        webVttUrl = null;
        for(Caption caption : captions) {
            if (caption.getKind() == CaptionType.THUMBNAILS) {
                // With several thumbnail tracks, each one is requested, and webVttUrl ends up
                // holding the last one. Only the answer for webVttUrl is parsed, so a late answer
                // for an earlier track or item is dropped.
                webVttUrl = caption.getFile();
                String trackUrl = webVttUrl;
                RequestQueue queue = VolleyRequestFactory.getRequestQueue(context);
                StringRequest webVttRequest = new StringRequest(Request.Method.GET, webVttUrl,
                        text -> {
                            if (trackUrl.equals(webVttUrl)) {
                                loadWebVtt(text);
                            }
                        },
                        this::onWebVttError);
                queue.add(webVttRequest);
            }
        }
    }
}
