/*
 * Checks that the Viewed tab merges the signed-in account's continue-watching entry with local
 * view history, putting the account entry first. Both sources are prepared before MainActivity
 * starts: 100001 goes into local history and the preset account is signed in.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static ca.fennolio.android.amiandroid.fragments.EpisodeInfoPageTest.selectTab;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.InPlayerAuthorizationManager;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewedMediaFragmentTest {

    @Test
    public void historyListsContinueWatchingEntryFirst() {
        AMIApplication app = AppTestSupport.application();
        app.addViewHistoryByID("100001");
        boolean[] signedIn = {false};
        app.getAuthorizationManager().authenticate("viewer@example.com", "standin-pass", new InPlayerAuthorizationManager.AuthCallback() {
            @Override
            public void onAuthorized() {
                signedIn[0] = true;
            }

            // The empty onError leaves the flag false, so a failed sign-in shows up as the
            // settleUntil assert failing.
            @Override
            public void onError(String message) {
            }
        });
        assertTrue(settleUntil(() -> signedIn[0]));
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);

        selectTab(activity, "Viewed");
        RecyclerView list = page(activity, AMIApplication.pageNumbers.viewed).findViewById(R.id.episodesVerticalRecycler);
        // Two rows are expected: the account's continue-watching item and the local 100001 entry
        // titled The Long Winter.
        assertTrue(settleUntil(() -> list.getAdapter().getItemCount() == 2 && findShownText(list, "The Long Winter") != null));
        // The account's continue-watching item (Ice Road) leads, with its label, before local history.
        View first = list.getLayoutManager().findViewByPosition(0);
        assertNotNull(findShownText(first, "Ice Road"));
        assertNotNull(findShownText(first, activity.getString(R.string.history_continue_watching)));
    }
}
