// Stand-in for the JW Player SDK's JsExecutor (not served): runs JavaScript in the player page.
package com.longtailvideo.jwplayer.core;

public interface JsExecutor {
    void evaluate(String javascript, boolean onUiThread, boolean queueUntilReady);
}
