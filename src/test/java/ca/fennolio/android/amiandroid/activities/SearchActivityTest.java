/*
 * Drives the search screen from the main screen's search button, through a typed term, to the
 * episode page a tapped result opens. It reads the intents each screen starts from Robolectric's
 * shadows and builds the next activity from each intent by hand, so extras pass along as the app
 * sets them. Results are awaited by polling for the completion toast. A second test checks that a
 * blank term starts nothing.
 */
package ca.fennolio.android.amiandroid.activities;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchListsMatchesAndOpensTappedEpisode() {
        MainActivity main = AppTestSupport.startMain(MainActivity.class);
        main.findViewById(R.id.searchButton).performClick();
        // The shadow records the started intent instead of launching it, so the search screen is
        // built from that intent on the next line.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();

        EditText field = search.findViewById(R.id.searchText);
        // The padded term checks trimming: the request asserted below carries "Kitchen" with no
        // spaces.
        field.setText("  Kitchen ");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(settleUntil(() -> "Search complete. 2 result(s).".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(AppTestSupport.standinRequests().contains("/v1/media?searchTerm=Kitchen&propertyid=tv"));
        assertNotNull(findShownText(search, "Baking Bread"));
        assertNull(findShownText(search, "Ice Road"));

        // The text view is inside the card, and the click is handled on the card, so findCard
        // climbs to it first.
        View card = findCard(findShownText(search, "Knife Skills"));
        card.performClick();
        // Tapping a result finishes the search screen and asks for the main screen with the
        // episode page index and the media id as extras.
        assertTrue(search.isFinishing());
        Intent episode = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals(AMIApplication.pageNumbers.episode_info.index(), episode.getIntExtra("page", -1));
        assertEquals("100004", episode.getStringExtra("mediaId"));

        // Building MainActivity from that intent checks that it honours the page extra on start
        // and loads the episode details.
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, episode).setup().get();
        assertEquals(AMIApplication.pageNumbers.episode_info.index(), shown.pager.getCurrentItem());
        assertTrue(settleUntil(() -> findShownText(shown, "Safe cutting with tactile guides.") != null));
    }

    @Test
    public void blankTermStartsNoSearch() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText field = search.findViewById(R.id.searchText);
        field.setText("   ");
        // A whitespace-only term must be dropped after trimming, so no request runs and no toast
        // appears.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTestSupport.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Climbs parent by parent until a view with id cardView; the start view must lie inside one,
     * as the loop has no other stop.
     */
    private static View findCard(View view) {
        while (view.getId() != R.id.cardView) {
            view = (View) view.getParent();
        }
        return view;
    }
}
