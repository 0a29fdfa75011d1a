// Stand-in for the JW Player SDK's ViewabilityTracker (not served): viewability is not measured
// here, so the callback is kept and reset has nothing to clear.
package com.longtailvideo.jwplayer.viewability;

import com.longtailvideo.jwplayer.core.events.dispatchers.InternalEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.AdvertisingEventType;
import com.longtailvideo.jwplayer.core.events.types.ViewabilityEventType;

public class ViewabilityTracker {
    private final Runnable onViewable;

    public ViewabilityTracker(InternalEventDispatcher<AdvertisingEventType> advertisingDispatcher, InternalEventDispatcher<ViewabilityEventType> viewabilityDispatcher, Runnable onViewable) {
        this.onViewable = onViewable;
    }

    public void reset() {
    }
}
