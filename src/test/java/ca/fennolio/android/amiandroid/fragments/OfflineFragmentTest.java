/*
 * Drives the Offline tab end to end. Video files written into the app's private "videos" directory
 * become list rows, and the save button on the episode page removes a saved file. A fresh save
 * started from Browse then shows its progress in the Offline row. The single test runs in one
 * activity, so each step relies on state left by the one before, such as the episode page being
 * filled before its save button is tapped.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static ca.fennolio.android.amiandroid.fragments.EpisodeInfoPageTest.selectTab;
import static ca.fennolio.android.amiandroid.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AMIFetcherTest;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AMIFetcherTest.RunEnqueuedWork.class)
public class OfflineFragmentTest {

    @Test
    public void listsDownloadedFilesRemovesAndShowsDownloadProgress() throws Exception {
        // getDir creates the directory if needed. The Offline page reads these files when it
        // starts, so they must be written before startMain.
        File videos = AppTestSupport.application().getDir("videos", Context.MODE_PRIVATE);
        Files.write(new File(videos, "100001").toPath(), new byte[]{1});
        // Two files are written but the list must hold one row: only 100001 becomes a row, and
        // notes.txt is not listed.
        Files.write(new File(videos, "notes.txt").toPath(), new byte[]{1});
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);

        selectTab(activity, "Offline");
        View offline = page(activity, AMIApplication.pageNumbers.offline);
        assertTrue(settleUntil(() -> findShownText(offline, "The Long Winter") != null));
        assertEquals(1, ((RecyclerView) offline.findViewById(R.id.episodesVerticalRecycler)).getAdapter().getItemCount());
        // Issue 19: the accessibility focus finds the list in the child page's view.
        ((OfflineFragment) AppTestSupport.pageFragment(activity, AMIApplication.pageNumbers.offline)).accessibilitySetFocusOnFirst();

        tap(offline, "The Long Winter");
        View episode = page(activity, AMIApplication.pageNumbers.episode_info);
        // Waiting for the offline lookup of 100001 makes sure the episode page knows the item is
        // saved, so the tap below removes it instead of starting a download.
        assertTrue(settleUntil(() -> AppTestSupport.application().getMediaItemFromOfflineByID("100001") != null));
        episode.findViewById(R.id.saveForOfflineImage).performClick();
        // This is checked without settling, so the file is deleted during the click itself.
        assertFalse(new File(videos, "100001").exists());
        activity.findViewById(R.id.toolBarBack).performClick();
        AppTestSupport.settle();
        // Back returns to Offline, which must rebuild its list: the removed row disappears and the
        // empty-list label takes its place.
        assertTrue(settleUntil(() -> findShownText(page(activity, AMIApplication.pageNumbers.offline), "The Long Winter") == null));
        assertNotNull(findShownText(page(activity, AMIApplication.pageNumbers.offline), activity.getString(R.string.label_no_offline)));

        // Saved again while the Offline page exists: the download's progress reaches its row.
        selectTab(activity, "Browse");
        assertTrue(settleUntil(() -> findShownText(page(activity, AMIApplication.pageNumbers.browse), "Spring Thaw") != null));
        tap(page(activity, AMIApplication.pageNumbers.browse), "Spring Thaw");
        // The media request for 100003 in the request log shows the episode page has loaded its
        // item. The settle after it lets the page bind the item before the save tap.
        assertTrue(settleUntil(() -> AppTestSupport.standinRequests().contains("/v1/media/100003")));
        AppTestSupport.settle();
        page(activity, AMIApplication.pageNumbers.episode_info).findViewById(R.id.saveForOfflineImage).performClick();
        // 20879 bytes is the full length the test expects for this file, so waiting on it means
        // the download has finished before the Offline row is checked.
        assertTrue(settleUntil(() -> new File(videos, "100003").length() == 20879));
        selectTab(activity, "Offline");
        RecyclerView list = page(activity, AMIApplication.pageNumbers.offline).findViewById(R.id.episodesVerticalRecycler);
        // findViewByPosition(0) returns the laid-out first row, so the newly saved episode must
        // sit at the top and carry the downloaded label.
        View row = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(findShownText(row, "Spring Thaw"));
        assertNotNull(findShownText(row, activity.getString(R.string.OFFLINE_CELL_DOWNLOADED_LABEL_TEXT)));
    }
}
