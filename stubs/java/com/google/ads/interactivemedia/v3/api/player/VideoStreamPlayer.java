// Stand-in for Google IMA SDK's VideoStreamPlayer (not served): the DAI stream player, and its callback.
package com.google.ads.interactivemedia.v3.api.player;

import java.util.HashMap;
import java.util.List;

public interface VideoStreamPlayer {
    VideoProgressUpdate getContentProgress();

    int getVolume();

    void loadUrl(String url, List<HashMap<String, String>> subtitles);

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    void onAdBreakStarted();

    void onAdBreakEnded();

    void onAdPeriodStarted();

    void onAdPeriodEnded();

    void pause();

    void resume();

    void seek(long timeMs);

    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String userText);
    }
}
