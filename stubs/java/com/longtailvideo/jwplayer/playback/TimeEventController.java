// Stand-in for the JW Player SDK's TimeEventController: while started, reports the position
// provider's position and duration every 100 ms.
package com.longtailvideo.jwplayer.playback;

import android.os.Handler;

public class TimeEventController {

    public interface PositionProvider {

        long getPosition();

        long getDuration();
    }

    public final Handler handler;
    public final Runnable timeRunnable;
    public PositionProvider positionProvider;

    public TimeEventController(Handler handler, EventTracker eventTracker) {
        this.handler = handler;
        this.timeRunnable = new Runnable() {
            @Override
            public void run() {
                if (positionProvider != null) {
                    eventTracker.onTime(positionProvider.getPosition(), positionProvider.getDuration());
                }
                handler.postDelayed(this, 100);
            }
        };
    }

    public void start() {
        handler.removeCallbacks(timeRunnable);
        handler.post(timeRunnable);
    }
}
