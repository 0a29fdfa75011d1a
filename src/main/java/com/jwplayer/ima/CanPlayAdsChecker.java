/*
 * Shares one entitlement check across all callers through a static singleton. The first
 * addListener call starts an EntitlementCheckTask with the license token, and later listeners
 * queue up while that task is pending. When the task reports back through onEntitlementChecked,
 * the cached result is posted to every queued listener on the handler. Listeners added after
 * completion get the cached result posted right away. An ON_DESTROY lifecycle event clears the
 * static instance, so the next getInstance call builds a fresh checker.
 */
package com.jwplayer.ima;

import android.os.Handler;

import com.jwplayer.ima.factories.EntitlementCheckerFactory;
import com.jwplayer.ima.factories.HttpConnectionFactory;
import com.jwplayer.lifecycle.LifecycleEvent;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.lifecycle.LifecycleObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class CanPlayAdsChecker implements CanPlayAdsListener, LifecycleObserver {

    private final EntitlementCheckerFactory entitlementCheckerFactory;
    private final String licenseToken;

    /**
     * Duplicate listeners are stored once. Iteration in onEntitlementChecked works on a snapshot,
     * so a listener added during the loop does not throw and is not notified by that loop.
     */
    private final Set<CanPlayAdsListener> listeners;

    private EntitlementState state;
    private boolean canPlayAds;

    private final HttpConnectionFactory httpConnectionFactory;
    private final Handler handler;

    private static CanPlayAdsChecker instance;

    /**
     * Arguments are used only when no instance exists. Later calls return the existing checker and
     * ignore their arguments, including a different license token.
     */
    public static CanPlayAdsChecker getInstance(LifecycleEventDispatcher lifecycleEventDispatcher, Handler handler, EntitlementCheckerFactory entitlementCheckerFactory, String licenseToken) {
        if (instance == null) {
            instance = new CanPlayAdsChecker(lifecycleEventDispatcher, handler, new HttpConnectionFactory(), entitlementCheckerFactory, licenseToken);
        }
        return instance;
    }

    private CanPlayAdsChecker(LifecycleEventDispatcher lifecycleEventDispatcher, Handler handler, HttpConnectionFactory httpConnectionFactory, EntitlementCheckerFactory entitlementCheckerFactory, String licenseToken) {
        this.listeners = new CopyOnWriteArraySet<>();
        this.state = EntitlementState.UNSTARTED;
        this.canPlayAds = false;
        this.handler = handler;
        this.httpConnectionFactory = httpConnectionFactory;
        this.entitlementCheckerFactory = entitlementCheckerFactory;
        this.licenseToken = licenseToken;

        lifecycleEventDispatcher.addObserver(LifecycleEvent.ON_DESTROY, this);
    }

    /**
     * Runs a three-state machine. UNSTARTED queues the listener and starts the one check. PENDING
     * only queues the listener. COMPLETE replays the cached result to this listener alone.
     */
    public final void addListener(CanPlayAdsListener canPlayAdsListener) {
        switch(this.state) {
            case UNSTARTED:
                this.state = EntitlementState.PENDING;
                this.listeners.add(canPlayAdsListener);
                // The task receives this object as its listener, so the result comes back through
                // onEntitlementChecked below.
                new EntitlementCheckTask(this.httpConnectionFactory, this, this.licenseToken).execute(new Void[0]);
                break;
            case PENDING:
                this.listeners.add(canPlayAdsListener);
                break;
            case COMPLETE:
                // The listener is posted rather than called directly, so it is always notified
                // asynchronously on the handler, just as on the pending path.
                this.handler.post(() -> canPlayAdsListener.onEntitlementChecked(this.canPlayAds));
                break;
            default:
        }
    }

    @Override
    public final void onEntitlementChecked(boolean canPlayAds) {
        // Each posted lambda reads this.canPlayAds when it runs, not when it is posted.
        this.canPlayAds = canPlayAds;
        this.state = EntitlementState.COMPLETE;
        for (CanPlayAdsListener listener : this.listeners) {
            this.handler.post(() -> listener.onEntitlementChecked(this.canPlayAds));
        }
    }

    @Override
    public final void onDestroy() {
        // Only the static reference is cleared; callers that still hold this object keep using it
        // and its listener set.
        instance = null;
    }

    enum EntitlementState
    {
        UNSTARTED,
        PENDING,
        COMPLETE
    }
}
