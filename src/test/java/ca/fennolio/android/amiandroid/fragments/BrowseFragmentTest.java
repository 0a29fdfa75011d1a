/*
 * Exercises the browse page of the main screen: shelf tiles and the banners that lead to another
 * homepage, a show or an episode, pull to refresh, and the back button. Each test starts the main
 * screen, optionally first switching the content source through a saved preference, then polls
 * until known shelf text appears before tapping. Fetches are traced through the request log from
 * AppTestSupport.standinRequests(), counted with count(). The last tests cover a homepage answer
 * that arrives while the activity is stopped, and a shelf adapter binding a tile with no data.
 * findByDescription locates banners, which are matched by content description rather than shown
 * text.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.tap;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static ca.fennolio.android.amiandroid.AppTestSupport.settle;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.fennolio.android.amiandroid.MediaItem;

import ca.fennolio.android.amiandroid.AMIApplication.pageNumbers;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;


import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseFragmentTest {

    /** Issue 8: a shelf tile opens the episode page, which shows that episode's title. */
    @Test
    public void shelfTileOpensEpisodeWithItsTitle() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View browse = page(activity, pageNumbers.browse);
        // The shelf title is the first sign the homepage loaded; the other texts are then checked
        // without further waiting.
        assertTrue(settleUntil(() -> findShownText(browse, "Latest Episodes") != null));
        assertNotNull(findShownText(browse, "Open the kids homepage"));
        assertNotNull(findShownText(browse, "Podcasts"));

        tap(findShownText(browse, "Spring Thaw"));
        settle();

        // A tile tap moves the shared pager to the episode page rather than starting a new
        // activity.
        assertEquals(pageNumbers.episode_info.index(), activity.pager.getCurrentItem());
        assertNotNull(findShownText(page(activity, pageNumbers.episode_info), "Spring Thaw"));
    }

    /** A banner with an app-config opens that homepage; pull to refresh stays on it, back leaves it. */
    @Test
    public void configBannerSwitchesHomepage() throws Exception {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View browse = page(activity, pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, "Open the kids homepage") != null));
        View back = browse.findViewById(R.id.ottConfigBackButton);
        // On the default homepage the back button is hidden; it appears only after switching to
        // another homepage.
        assertEquals(View.GONE, back.getVisibility());

        tap(findShownText(browse, "Open the kids homepage"));
        assertTrue(settleUntil(() -> findShownText(browse, "Kids Shorts") != null));
        assertNull(findShownText(browse, "Latest Episodes"));
        assertTrue(back.isShown());

        // Counts kids homepage requests so far, so the wait below can tell when a new one is made.
        int kidsRequests = count(AppTestSupport.standinRequests(), "/v1/ott/kids");
        // The listener is private, so it is read by reflection and called directly; this runs the
        // refresh without a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(browse.findViewById(R.id.browseSwipeRefreshLayout))).onRefresh();
        // A new kids request shows the refresh reloads the homepage now shown, not the default
        // one.
        assertTrue(settleUntil(() -> count(AppTestSupport.standinRequests(), "/v1/ott/kids") > kidsRequests));
        assertTrue(settleUntil(() -> findShownText(browse, "Kids Shorts") != null));

        back.performClick();
        assertTrue(settleUntil(() -> findShownText(browse, "Latest Episodes") != null));
        assertEquals(View.GONE, back.getVisibility());
    }

    /** A banner with a series id opens that show's page. */
    @Test
    public void seriesBannerOpensShow() {
        // The preference is saved before the activity starts, so the browse page loads from that
        // content source from its first fetch.
        AppTestSupport.application().saveBooleanPreference(
                AppTestSupport.application().getString(R.string.preferences_amiteleContentSourceKey), true);
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View browse = page(activity, pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, "Nouveautés") != null));

        // The banner is found by its content description, since its name is not shown as text.
        tap(findByDescription(browse, "Contes du Nord"));
        settle();

        assertEquals(pageNumbers.show_episodes.index(), activity.pager.getCurrentItem());
        View show = page(activity, pageNumbers.show_episodes);
        assertEquals("Contes du Nord", ((TextView) show.findViewById(R.id.showTitle)).getText().toString());
    }

    /** A banner without url or series id opens its item on the episode page. */
    @Test
    public void itemBannerOpensEpisode() {
        AppTestSupport.application().saveBooleanPreference(
                AppTestSupport.application().getString(R.string.preferences_stagingContentSourceKey), true);
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View browse = page(activity, pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, "Staging Documentaries") != null));

        tap(findByDescription(browse, "Staging banner"));
        settle();

        assertEquals(pageNumbers.episode_info.index(), activity.pager.getCurrentItem());
        assertNotNull(findShownText(page(activity, pageNumbers.episode_info), "Staging banner"));
    }

    /** Issue 19: a homepage answer that arrives after the screen saved its state still adds every shelf. */
    @Test
    public void homepageAnsweredAfterStateSavedKeepsAllShelves() {
        AppTestSupport.skipFirstStart();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View browse = page(controller.get(), pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, "Podcasts") != null));

        // Stopping puts the page's fragment manager past its saved state, so the homepage fetched
        // next is answered while fragments cannot be committed normally.
        controller.pause().stop();
        ((BrowseFragment) AppTestSupport.pageFragment(controller.get(), pageNumbers.browse)).fetchOTTHomepage();
        settle();
        // After restart every shelf must be present, including ones whose answer came in while
        // stopped.
        controller.start().resume();
        assertTrue(settleUntil(() -> findShownText(browse, "Podcasts") != null));
        assertNotNull(findShownText(browse, "Latest Episodes"));
    }

    /** Issue 19: the shelf factory keeps its query url, and a tile without title or image binds empty. */
    @Test
    public void shelfFactoryKeepsUrlAndBareTileBindsEmpty() {
        String url = "https://content-service.example/v1/media/featured";
        // The factory stores the url in the fragment's arguments under "queryUrl"; a null second
        // argument is accepted.
        assertEquals(url, MediaListHorizontalFragment.newInstance(url, null).getArguments().getString("queryUrl"));

        View browse = page(AppTestSupport.startMain(MainActivity.class), pageNumbers.browse);
        assertTrue(settleUntil(() -> browse.findViewById(R.id.horizontal_recycler) != null));
        RecyclerView shelf = browse.findViewById(R.id.horizontal_recycler);
        // FragmentManager.findFragment returns the fragment whose view contains the shelf, giving
        // access to its loaded items.
        MediaListHorizontalFragment shelfFragment = FragmentManager.findFragment(shelf);
        // One real item followed by an empty MediaItem, so the same holder is bound with data
        // first.
        ArrayList<MediaItem> items = new ArrayList<>(shelfFragment.listItems.subList(0, 1));
        items.add(new MediaItem());
        // MyAdapter is an inner class, so it needs the shelf fragment as its outer instance.
        MediaListHorizontalFragment.MyAdapter adapter = shelfFragment.new MyAdapter(items);
        MediaListHorizontalFragment.MyViewHolder tile = adapter.onCreateViewHolder(shelf, 0);
        adapter.onBindViewHolder(tile, 0);
        // Rebinding the holder with the bare item must clear the title and image left by the first
        // bind, which the asserts below check.
        adapter.onBindViewHolder(tile, 1);
        // Lets any pending image load finish, so a late load of the first item's image would show
        // up in the check.
        settle();
        assertEquals("", tile.titleTextView.getText().toString());
        assertNull(tile.itemImage.getDrawable());
    }

    /**
     * Depth-first, pre-order search: returns the first view, the root included, whose content
     * description equals the text, or null if none does.
     */
    public static View findByDescription(View root, String description) {
        if (root.getContentDescription() != null && description.contentEquals(root.getContentDescription())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty strings, so a match at the very end still counts:
        // "a/x/b/x" split on "/x" gives three parts, so two matches. Pattern.quote makes
        // characters like "?" literal, and empty text gives zero.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
