/*
 * Checks that every pager page of the main screen and every other activity opens, and that the
 * resource ids the CardView and RecyclerView libraries read still resolve to their own resources.
 * The first test steps the pager through each page index, settles, then fetches that page's
 * fragment and checks it is resumed and has a view unless it is a layoutless page. It then builds
 * each remaining activity through its full lifecycle with no intent. The second test compares the
 * R fields with the names the resource table gives, then inflates a card to check its default
 * background colour.
 */
package ca.fennolio.android.amiandroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.fragments.SearchFragment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 6: every screen of the tree opens with its resources and views, and R keeps its pinned ids. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyActivityAndPagerPageOpens() {
        MainActivity main = AppTestSupport.startMain(MainActivity.class);
        for (int page = 0; page < MainActivity.PAGE_COUNT; page++) {
            // Passing false skips the smooth scroll, so the page changes at once and settle() only
            // has to run the resulting fragment work.
            main.pager.setCurrentItem(page, false);
            AppTestSupport.settle();
            // Asks the adapter for the fragment at this position after the pager has brought it
            // up, so the checks below look at the page the pager shows.
            Fragment shown = (Fragment) main.pagerAdapter.instantiateItem(main.pager, page);
            assertTrue("page " + page, shown.isResumed());
            // Only the spacers around the video player and the search page (SearchActivity searches) have no layout.
            boolean layoutless = shown.getClass() == Fragment.class || shown instanceof SearchFragment;
            // Comparing the two booleans checks both ways: a layoutless page must have a null
            // view, and any other page must have one.
            assertEquals("page " + page, layoutless, shown.getView() == null);
        }
        List<Class<? extends Activity>> screens = Arrays.asList(SearchActivity.class, GetStartedActivity.class,
                AccessibilityActivity.class, NotificationsActivity.class, TourOptionsActivity.class, GuidedTourActivity.class,
                MediaFilterActivity.class, PlayerActivity.class, MainActivityTV.class);
        for (Class<? extends Activity> screen : screens) {
            // setup() drives create, start, resume and makes the window visible, so a crash in any
            // of those fails here.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // The content frame exists only once the activity has set up its window, so finding it
            // shows the screen got that far.
            assertNotNull(screen.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    @Test
    public void rKeepsPinnedIdsThatCardViewAndRecyclerViewRead() throws Exception {
        // The numeric value is asserted as it stands, so any change that shifts this id fails the
        // test.
        assertEquals(2131428172, R.id.pager);
        Resources resources = AppTestSupport.application().getResources();
        for (Class<?> library : Arrays.asList(androidx.cardview.R.class, androidx.recyclerview.R.class)) {
            for (Class<?> type : library.getDeclaredClasses()) {
                for (Field field : type.getFields()) {
                    // Attrs cannot be pinned by aapt (styleable arrays hold them): their values stay as the tree has them.
                    if (field.getType() == int.class && !type.getSimpleName().equals("attr") && !type.getSimpleName().equals("styleable")) {
                        // R fields are static, so the field is read with no instance.
                        int id = field.getInt(null);
                        // R field names use underscores where resource names use dots, so a style
                        // named CardView.Light is compared as CardView_Light.
                        assertEquals(field.toString(), type.getSimpleName() + "/" + field.getName(),
                                resources.getResourceTypeName(id) + "/" + resources.getResourceEntryName(id).replace('.', '_'));
                    }
                }
            }
        }
        // Inflating through a real activity's context applies its theme, and a null parent leaves
        // the card unattached.
        CardView card = (CardView) LayoutInflater.from(Robolectric.buildActivity(GuidedTourActivity.class).setup().get())
                .inflate(R.layout.item_episode_small_browse, null);
        // With no colour attribute read, CardView takes its light background colour by the pinned id.
        assertEquals(resources.getColor(androidx.cardview.R.color.cardview_light_background, null), card.getCardBackgroundColor().getDefaultColor());
    }
}
