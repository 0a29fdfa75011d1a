/*
 * Checks, with no activity involved, how JwpContinueWatchingEntry reads a continue-watching list
 * from a features JSON object and which entry it offers as the resume point.
 */
package ca.fennolio.android.amiandroid;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwpContinueWatchingEntryTest {

    /** Newest first, id "0" dropped, nested ids read; the resume point is the newest with 5-95 % progress. */
    @Test
    public void parsesListAndPicksResumePoint() throws Exception {
        // Three items: the first nests its id under media, the second has id "0", and the third
        // sits at list index 2 and was updated later.
        JSONObject features = new JSONObject("{\"continueWatchingList\": {\"items\": ["
                + "{\"media\": {\"id\": \"100002\"}, \"position\": 90, \"duration\": 180, \"updatedAt\": \"2024-06-01T20:15:00Z\"},"
                + "{\"mediaId\": \"0\", \"position\": 90, \"duration\": 180},"
                + "{\"mediaId\": \"100004\", \"position\": 5, \"duration\": 180, \"updatedAt\": \"2024-06-02T20:15:00Z\"}]}}");

        List<JwpContinueWatchingEntry> entries = JwpContinueWatchingEntry.parseList(features);

        assertEquals(2, entries.size());
        assertEquals("100004", entries.get(0).getMediaId());
        assertEquals(2, entries.get(0).getListIndex());
        // The third item is at 5 of 180 s, about 2.8 %, under the 5 % floor, so the resume point
        // falls to the first item, where 90 of 180 s gives 50 %.
        assertEquals("100002", JwpContinueWatchingEntry.firstMeaningfulEntry(features).getMediaId());
        assertEquals(50, JwpContinueWatchingEntry.firstMeaningfulEntry(features).getProgressPercent());
    }
}
