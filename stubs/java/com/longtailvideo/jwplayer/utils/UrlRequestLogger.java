// Stand-in for the JW Player SDK's UrlRequestLogger: logs the URLs the player page requests.
package com.longtailvideo.jwplayer.utils;

import android.util.Log;

public class UrlRequestLogger {

    public static void onUrlRequest(String url) {
        Log.d("JWPlayer", "url: " + url);
    }
}
