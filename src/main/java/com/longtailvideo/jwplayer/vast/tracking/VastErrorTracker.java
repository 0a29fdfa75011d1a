package com.longtailvideo.jwplayer.vast.tracking;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jwplayer.net.volley.VolleyRequestFactory;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;

/**
 * Handles tracking VAST errors with an injected request factory.
 */
 public final class VastErrorTracker implements LifecycleObserver {
    private RequestQueue requestQueue;
    private VolleyRequestFactory requestFactory;
    // Trackers not yet destroyed; the last one to be destroyed stops the shared queue.
    private static int liveTrackers;

    /**
     * @param context                    Used to instantiate the shared request queue if none exists yet
     * @param volleyRequestQueueFactory  {@link VolleyRequestFactory} used to track VAST errors
     * @param lifecycleEventDispatcher   Notifies this tracker when it is destroyed
     */
    public VastErrorTracker(
            Context context,
            VolleyRequestFactory volleyRequestQueueFactory,
            LifecycleEventDispatcher lifecycleEventDispatcher) {
        requestFactory = volleyRequestQueueFactory;
        // Lazily create the shared request queue
        if (VolleyRequestFactory.sharedRequestQueue == null) {
            // Only the first tracker's context builds the queue; later trackers reuse it and their
            // context is not used here.
            VolleyRequestFactory.sharedRequestQueue = Volley.newRequestQueue(context);
        }
        // Every live tracker holds this same static queue instance.
        requestQueue = VolleyRequestFactory.sharedRequestQueue;
        liveTrackers++;
        // Registers for ON_DESTROY so that onDestroy runs when the dispatcher reports it.
        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
    }

    /**
     * Creates a new request and adds it to the queue with the given url and error code.
     *
     * @param url  The URL to send the request to
     * @param code The VAST error code
     */
    public final void trackError(String url, int code) {
        // Clear the request cache
        requestQueue.getCache().clear();
        // Set the error code and add to queue
        url = url.replace("[REASON]", String.valueOf(code));
        // Every "[REASON]" now holds the code, so error 303 turns "...?e=[REASON]" into
        // "...?e=303"; a URL without the macro is sent unchanged.
        requestQueue.add(VolleyRequestFactory.createRequest(url));
    }

    @Override public final void onDestroy() {
        // Stop the shared request queue once no tracker uses it, and drop it so that the next
        // tracker builds a new one
        if (--liveTrackers == 0) {
            requestQueue.stop();
            VolleyRequestFactory.sharedRequestQueue = null;
        }
    }
}
