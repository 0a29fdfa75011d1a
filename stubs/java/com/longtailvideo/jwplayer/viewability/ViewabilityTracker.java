// Stand-in for the JW Player SDK's ViewabilityTracker (not served): viewability is not measured
// here, so the callback is never run and reset has nothing to clear.
package com.longtailvideo.jwplayer.viewability;

import com.longtailvideo.jwplayer.core.events.dispatchers.InternalEventDispatcher;
import com.longtailvideo.jwplayer.core.events.types.AdvertisingEventType;
import com.longtailvideo.jwplayer.core.events.types.ViewabilityEventType;

public class ViewabilityTracker {
    public ViewabilityTracker(InternalEventDispatcher<AdvertisingEventType> advertisingDispatcher, InternalEventDispatcher<ViewabilityEventType> viewabilityDispatcher, Runnable onViewable) {
    }

    public void reset() {
    }
}
