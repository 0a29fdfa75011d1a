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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ca.fennolio.android.amiandroid.AMIApplication.pageNumbers;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;


import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseFragmentTest {

    /** Issue 8: a shelf tile opens the episode page, which shows that episode's title. */
    @Test
    public void shelfTileOpensEpisodeWithItsTitle() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View browse = page(activity, pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, "Latest Episodes") != null));
        assertNotNull(findShownText(browse, "Open the kids homepage"));
        assertNotNull(findShownText(browse, "Podcasts"));

        tap(findShownText(browse, "Spring Thaw"));
        settle();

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
        assertEquals(View.GONE, back.getVisibility());

        tap(findShownText(browse, "Open the kids homepage"));
        assertTrue(settleUntil(() -> findShownText(browse, "Kids Shorts") != null));
        assertNull(findShownText(browse, "Latest Episodes"));
        assertTrue(back.isShown());

        int kidsRequests = count(AppTestSupport.standinRequests(), "/v1/ott/kids");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(browse.findViewById(R.id.browseSwipeRefreshLayout))).onRefresh();
        assertTrue(settleUntil(() -> count(AppTestSupport.standinRequests(), "/v1/ott/kids") > kidsRequests));
        assertTrue(settleUntil(() -> findShownText(browse, "Kids Shorts") != null));

        back.performClick();
        assertTrue(settleUntil(() -> findShownText(browse, "Latest Episodes") != null));
        assertEquals(View.GONE, back.getVisibility());
    }

    /** A banner with a series id opens that show's page. */
    @Test
    public void seriesBannerOpensShow() {
        AppTestSupport.application().saveBooleanPreference(
                AppTestSupport.application().getString(R.string.preferences_amiteleContentSourceKey), true);
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View browse = page(activity, pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, "Nouveautés") != null));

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
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
