/*
 * Checks the all-shows list: tapping a show's image opens the show page with its title and
 * episodes. It also checks that the JSONArray form of AMIApplication.queryEndpoint delivers the
 * shows list to its success callback.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settle;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AMIApplication.pageNumbers;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowListFragmentTest {

    @Test
    public void showTapOpensShowPage() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        AppTestSupport.application().gotoAllShowsPage(activity);
        View list = page(activity, pageNumbers.shows);
        assertTrue(settleUntil(() -> findShownText(list, "City Kitchen") != null));

        View row = findShownText(list, "City Kitchen");
        // findShownText returns the title view. Climbing up to the ancestor whose parent is the
        // RecyclerView yields the whole row, and its itemImage is what takes the tap.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.itemImage).performClick();
        settle();

        // The pager must be on the show page with the tapped title before its episodes load.
        assertEquals(pageNumbers.show_episodes.index(), activity.pager.getCurrentItem());
        View show = page(activity, pageNumbers.show_episodes);
        assertEquals("City Kitchen", ((TextView) show.findViewById(R.id.showTitle)).getText().toString());
        assertTrue(settleUntil(() -> findShownText(show, "Baking Bread") != null));
        assertNotNull(findShownText(show, "Knife Skills"));
    }

    /** Issue 3: the array form of queryEndpoint delivers the shows list. */
    @Test
    public void queryEndpointGetsShowsList() {
        AMIApplication application = AppTestSupport.application();
        // An array holder is used because the anonymous callback can write only through
        // effectively final locals.
        JSONArray[] shows = new JSONArray[1];
        application.queryEndpoint(application.getEndpointShows(), new AMIApplication.VolleyCallbackJsonArray() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                shows[0] = jsonArray;
            }

            @Override
            public void onError(VolleyError error) {
                // fail inside onError turns a request error into a test failure carrying the
                // Volley message.
                fail(error.toString());
            }
        });
        assertTrue(settleUntil(() -> shows[0] != null));
        // The shows endpoint is expected to return four shows.
        assertEquals(4, shows[0].length());
    }
}
