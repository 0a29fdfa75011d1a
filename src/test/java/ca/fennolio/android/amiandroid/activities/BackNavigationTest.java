/*
 * Walks the phone main screen three levels deep, from the browse page to a show page to an episode
 * page, by tapping shown titles, then checks that going back retraces the pages in order. Each tap
 * is followed by settle and then a settleUntil wait, because the next page fills its list only
 * once replies arrive.
 */
package ca.fennolio.android.amiandroid.activities;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settle;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static ca.fennolio.android.amiandroid.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.AMIApplication.pageNumbers;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackNavigationTest {

    /** Browse, show, episode; the toolbar back and the system back walk the breadcrumbs home. */
    @Test
    public void backTwiceFromEpisodeReturnsToBrowse() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        // The browse view is fetched once; the lambda then searches that same view again on each
        // round as its content loads.
        View browse = page(activity, pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, "Tales of the North") != null));
        tap(findShownText(browse, "Tales of the North"));
        settle();
        // Looked up only after the tap, since the show page's fragment may not exist before it.
        View show = page(activity, pageNumbers.show_episodes);
        assertTrue(settleUntil(() -> findShownText(show, "Ice Road") != null));
        tap(findShownText(show, "Ice Road"));
        settle();
        assertEquals(pageNumbers.episode_info.index(), activity.pager.getCurrentItem());
        assertNotNull(findShownText(page(activity, pageNumbers.episode_info), "Ice Road"));

        // The toolbar back label carries the name of the page it returns to, here the show's
        // title.
        TextView back = activity.findViewById(R.id.toolBarBack);
        assertEquals("Tales of the North", back.getText().toString());
        back.performClick();
        settle();
        assertEquals(pageNumbers.show_episodes.index(), activity.pager.getCurrentItem());

        // The system back takes the second step, so both the toolbar button and onBackPressed are
        // covered; at browse the back label is GONE, as nothing is left to return to.
        activity.onBackPressed();
        settle();
        assertEquals(pageNumbers.browse.index(), activity.pager.getCurrentItem());
        assertEquals(View.GONE, back.getVisibility());
    }
}
