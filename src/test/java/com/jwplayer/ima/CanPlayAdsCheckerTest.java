/*
 * Checks that CanPlayAdsChecker answers every listener with false, both the listener added before
 * the check ran and the one added after it finished. The test class is its own LifecycleOwner, so
 * its registry can be handed to a LifecycleEventDispatcher. Main-looper work only runs when the
 * test idles the looper.
 */
package com.jwplayer.ima;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.jwplayer.ima.factories.EntitlementCheckerFactory;
import com.jwplayer.lifecycle.LifecycleEventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CanPlayAdsCheckerTest implements LifecycleOwner {
    /**
     * The registry is never moved off its initial state in this test.
     */
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Test
    public void tellsEveryListenerNoAdsWhenNotEntitled() {
        // AsyncTask background work now runs straight on the calling thread, so idling the main
        // looper is all the check needs to finish.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<Boolean> results = new ArrayList<>();
        CanPlayAdsChecker checker = CanPlayAdsChecker.getInstance(new LifecycleEventDispatcher(lifecycle), new Handler(Looper.getMainLooper()), new EntitlementCheckerFactory(), null);

        checker.addListener(results::add);
        // Idling runs what the checker posted to the main looper, so the first listener is
        // answered before the second is added.
        shadowOf(Looper.getMainLooper()).idle();
        // Once the check is complete, a later listener gets the cached answer.
        checker.addListener(results::add);
        shadowOf(Looper.getMainLooper()).idle();

        // One answer per listener, in the order they were added.
        assertEquals(Arrays.asList(false, false), results);
    }
}
