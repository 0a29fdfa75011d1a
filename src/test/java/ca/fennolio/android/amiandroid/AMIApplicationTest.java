package ca.fennolio.android.amiandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.activities.MainActivity;
import ca.fennolio.android.amiandroid.fragments.EpisodeInfoPageTest;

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
        EpisodeInfoPageTest.openEpisode("100001");
        AppTestSupport.application().SetBaseUrl("https://unreachable.invalid/v1/");

        MainActivity activity = EpisodeInfoPageTest.openEpisode("100001");
        TextView title = AppTestSupport.page(activity, AMIApplication.pageNumbers.episode_info).findViewById(R.id.episodeTitle);
        assertEquals("The Long Winter", title.getText().toString());
    }

    @Test
    public void historyCacheAndOfflineRowsThroughTheApplication() throws Exception {
        AMIApplication app = AppTestSupport.application();
        app.addViewHistoryByID("a");
        Thread.sleep(1100);
        app.addViewHistoryByID("b");
        Thread.sleep(1100);
        app.addViewHistoryByID("a");
        FutureTask<List<String>> history = new FutureTask<>(() -> app.getDatabase().viewHistoryDao().getDistinctMediaIDs());
        AsyncTask.SERIAL_EXECUTOR.execute(history);
        assertEquals(Arrays.asList("a", "b"), history.get());

        app.upsertRecordToMediaCache(item("Old title"));
        app.upsertRecordToMediaCache(item("New title"));
        assertEquals("New title", app.getMediaItemFromCacheByID("100001").getEpisodeTitle());

        app.upsertOfflineVideoRecordByID("100001");
        assertTrue(AppTestSupport.settleUntil(() -> app.getMediaItemFromOfflineByID("100001") != null));
        app.deleteOfflineMediaByID("100001");
        assertNull(app.getMediaItemFromOfflineByID("100001"));
    }

    private static MediaItem item(String title) {
        MediaItem item = new MediaItem();
        item.setId("100001");
        item.setEpisodeTitle(title);
        return item;
    }
}
