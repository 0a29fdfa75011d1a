package ca.fennolio.android.amiandroid.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteConstraintException;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Goes through the DAOs the way AMIApplication's history, cache and offline tasks do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppDatabaseTest {
    private AppDatabase db;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void historyCacheAndOfflineRows() {
        ViewHistoryDao history = db.viewHistoryDao();
        history.insert(view("a", 5));
        history.insert(view("b", 7));
        history.insert(view("a", 9));
        assertEquals(Arrays.asList("a", "b"), history.getDistinctMediaIDs());

        // MediaCacheUpsertRecordTask: the second insert of one id fails, and the update wins.
        MediaCacheDao cache = db.mediaCacheDao();
        upsert(cache, cached("m1", "Old title"));
        upsert(cache, cached("m1", "New title"));
        assertEquals(1, cache.getAll().size());
        assertEquals("New title", cache.getById("m1").episodeTitle);

        OfflineMediaDao offline = db.offlineMediaDao();
        OfflineMedia media = new OfflineMedia();
        media.mediaId = "m1";
        offline.insert(media);
        assertNotNull(offline.getByMediaId("m1"));
        offline.deleteById("m1");
        assertNull(offline.getByMediaId("m1"));
    }

    private static ViewHistory view(String mediaId, long time) {
        ViewHistory v = new ViewHistory();
        v.mediaId = mediaId;
        v.time = time;
        return v;
    }

    private static MediaCache cached(String mediaId, String title) {
        MediaCache c = new MediaCache();
        c.mediaId = mediaId;
        c.episodeTitle = title;
        return c;
    }

    private static void upsert(MediaCacheDao cache, MediaCache row) {
        try {
            cache.insert(row);
        } catch (SQLiteConstraintException e) {
            cache.update(row);
        }
    }
}
