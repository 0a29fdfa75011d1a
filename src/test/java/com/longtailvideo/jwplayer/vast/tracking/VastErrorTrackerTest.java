/*
 * Starts a local JDK HttpServer on a free port that queues each request's path and query, and
 * checks that VastErrorTracker fetches its error URL with [REASON] replaced by the given code. A
 * second tracker on its own lifecycle still sends after the first lifecycle is destroyed, and a
 * third, built on a lifecycle not yet created, sends after both are gone.
 */
package com.longtailvideo.jwplayer.vast.tracking;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.jwplayer.lifecycle.LifecycleEventDispatcher;
import com.jwplayer.net.volley.VolleyRequestFactory;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VastErrorTrackerTest implements LifecycleOwner {
    private final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Test
    public void errorUrlIsSentWithTheReasonFilledIn() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back when building the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            // 204 with length -1 answers with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        try {
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            VastErrorTracker tracker = new VastErrorTracker(RuntimeEnvironment.getApplication(), new VolleyRequestFactory(), new LifecycleEventDispatcher(lifecycle));
            LifecycleRegistry otherPlayer = new LifecycleRegistry(this);
            otherPlayer.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            VastErrorTracker other = new VastErrorTracker(RuntimeEnvironment.getApplication(), new VolleyRequestFactory(), new LifecycleEventDispatcher(otherPlayer));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/vast/error?code=[REASON]&ad=1";

            // 303 replaces [REASON] in the query, while the rest of the URL, including &ad=1,
            // stays as it was.
            tracker.trackError(url, 303);

            // poll gives null after 10 s without a request, which fails the comparison instead of
            // hanging the test.
            assertEquals("/vast/error?code=303&ad=1", received.poll(10, TimeUnit.SECONDS));
            lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            // The other tracker still sends, and so does one made after both were destroyed.
            other.trackError(url, 402);
            assertEquals("/vast/error?code=402&ad=1", received.poll(10, TimeUnit.SECONDS));
            otherPlayer.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            LifecycleRegistry nextPlayer = new LifecycleRegistry(this);
            new VastErrorTracker(RuntimeEnvironment.getApplication(), new VolleyRequestFactory(), new LifecycleEventDispatcher(nextPlayer)).trackError(url, 900);
            assertEquals("/vast/error?code=900&ad=1", received.poll(10, TimeUnit.SECONDS));
            nextPlayer.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            nextPlayer.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        } finally {
            // Runs even when an assertion fails, so the port is freed; 0 means no wait for open
            // exchanges.
            server.stop(0);
        }
    }
}
