/*
 * Robolectric tests that call AMIApplication's database and network helpers as the app does,
 * waiting for background work through AppTestSupport before checking results. They cover the
 * fallback to the media cache when offline, the order of distinct view history, an upsert
 * replacing a cache row, an offline mark added and then removed, an offline id with no cached
 * data, and filling a list from an endpoint response.
 */
package ca.fennolio.android.amiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.activities.MainActivity;
import ca.fennolio.android.amiandroid.fragments.EpisodeInfoPageTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** History, media cache and offline rows through the application's own tasks (issue 4), and the cache when offline. */
@RunWith(RobolectricTestRunner.class)
public class AMIApplicationTest {

    @Test
    public void episodeShowsFromCacheWhenContentHostCannotBeReached() {
        // The first open loads the episode while the host is reachable; only afterwards is the
        // base URL pointed at a host that cannot be reached.
        EpisodeInfoPageTest.openEpisode("100001");
        AppTestSupport.application().SetBaseUrl("https://unreachable.invalid/v1/");

        // The second open cannot reach the host, so the title shown must come from the stored row.
        MainActivity activity = EpisodeInfoPageTest.openEpisode("100001");
        TextView title = AppTestSupport.page(activity, AMIApplication.pageNumbers.episode_info).findViewById(R.id.episodeTitle);
        assertEquals("The Long Winter", title.getText().toString());
    }

    @Test
    public void historyCacheAndOfflineRowsThroughTheApplication() throws Exception {
        AMIApplication app = AppTestSupport.application();
        app.addViewHistoryByID("a");
        // Pauses for over a second, so each view gets a later time even if times are kept at
        // one-second resolution.
        Thread.sleep(1100);
        app.addViewHistoryByID("b");
        Thread.sleep(1100);
        app.addViewHistoryByID("a");
        // The query runs on AsyncTask's serial executor, off the main thread where Room refuses
        // queries by default. The expected list puts a, viewed last, first and only once.
        FutureTask<List<String>> history = new FutureTask<>(() -> app.getDatabase().viewHistoryDao().getDistinctMediaIDs());
        AsyncTask.SERIAL_EXECUTOR.execute(history);
        assertEquals(Arrays.asList("a", "b"), history.get());

        app.upsertRecordToMediaCache(item("Old title"));
        app.upsertRecordToMediaCache(item("New title"));
        // A second upsert with the same id must replace the first row rather than fail on the
        // primary key.
        assertEquals("New title", app.getMediaItemFromCacheByID("100001").getEpisodeTitle());

        app.upsertOfflineVideoRecordByID("100001");
        // The offline mark is written in the background, so the test waits until it reads back.
        assertTrue(AppTestSupport.settleUntil(() -> app.getMediaItemFromOfflineByID("100001") != null));
        app.deleteOfflineMediaByID("100001");
        assertNull(app.getMediaItemFromOfflineByID("100001"));
    }

    /** Issue 18, find 1: offline, a downloaded video with no cache row is skipped, not a crash. */
    @Test
    public void offlineVideoWithoutCacheRowIsSkipped() {
        AMIApplication app = AppTestSupport.application();
        app.SetBaseUrl("https://unreachable.invalid/v1/");
        // No cache row exists for this id and the host cannot be reached, so nothing can fill one
        // in.
        app.upsertOfflineVideoRecordByID("999999");
        AppTestSupport.settle();
        // Reading it back must give null rather than throw.
        assertNull(app.getMediaItemFromOfflineByID("999999"));
    }

    /** Issue 18, find 24: the endpoint's media list is read into the given list. */
    @Test
    public void endpointResponseFillsTheList() {
        AMIApplication app = AppTestSupport.application();
        ArrayList<MediaItem> items = new ArrayList<>();
        // Sorts descending on added; the list is filled asynchronously, hence the wait that
        // follows.
        app.processEndpointResponse(app.getEndpointRecentlyAdded(), null, items, "added", AMIApplication.OrderDirection.Descending);
        assertTrue(AppTestSupport.settleUntil(() -> !items.isEmpty()));
        assertNotNull(items.get(0).getId());
    }

    /**
     * Always the same id, so the second upsert hits the existing row.
     */
    private static MediaItem item(String title) {
        MediaItem item = new MediaItem();
        item.setId("100001");
        item.setEpisodeTitle(title);
        return item;
    }
}
