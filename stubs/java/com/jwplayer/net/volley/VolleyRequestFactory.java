// Stand-in for the JW Player SDK's com.jwplayer.net.volley.VolleyRequestFactory: the shared queue
// and GET requests whose answer is not read (tracking pings).
package com.jwplayer.net.volley;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

public class VolleyRequestFactory {
    public static RequestQueue sharedRequestQueue;

    public static Request<String> createRequest(String url) {
        return new StringRequest(Request.Method.GET, url, response -> { },
                error -> Log.w("JWPlayer", "Tracking request failed: " + url));
    }
}
