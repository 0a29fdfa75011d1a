// Stand-in for the JW Player SDK's AnalyticsEventHandler: told when the player page has loaded.
package com.longtailvideo.jwplayer.analytics;

import com.longtailvideo.jwplayer.webview.PlayerWebViewClient;

public interface AnalyticsEventHandler extends PlayerWebViewClient.PageFinishedListener {
}
