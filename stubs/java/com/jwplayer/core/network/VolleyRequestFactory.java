// Stand-in for the JW Player SDK's com.jwplayer.core.network.VolleyRequestFactory: one shared
// Volley request queue for the application.
package com.jwplayer.core.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyRequestFactory {
    private static RequestQueue requestQueue;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
