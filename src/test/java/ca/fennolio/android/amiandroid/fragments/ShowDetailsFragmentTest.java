/*
 * Tests the show page reached from Browse tiles: its header and episodes, and the season filter
 * round trip through MediaFilterActivity. Other tests cover podcast platform links, the favourite
 * that needs sign-in, retry after a failed query, and answers that arrive late or fail. openShow
 * taps a Browse tile and returns the show_episodes page view. signIn authenticates the preset
 * account and is package-visible for other tests. Network work finishes only while the tests call
 * settle or settleUntil, so every check on loaded content waits first.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settle;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static ca.fennolio.android.amiandroid.AppTestSupport.pageFragment;
import static ca.fennolio.android.amiandroid.AppTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AMIApplication.pageNumbers;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.InPlayerAuthorizationManager;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;
import ca.fennolio.android.amiandroid.activities.MediaFilterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShowDetailsFragmentTest {

    /** A series tile opens its page: header, episodes, and the season filter's answer. */
    @Test
    public void showPageListsEpisodesAndFiltersBySeason() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View show = openShow(activity, "Tales of the North");
        assertTrue(settleUntil(() -> findShownText(show, "Ice Road") != null));
        assertNotNull(findShownText(show, "Stories told across the"));
        assertNotNull(findShownText(show, "Spring Thaw"));
        // The request log confirms the page asked for show 2001 by ID.
        assertTrue(AppTestSupport.standinRequests().contains("/v1/shows/byid/2001"));

        show.findViewById(R.id.filterButton).performClick();
        // The filter is started for a result. Robolectric does not run the started activity by
        // itself, so the intent is taken from the shadow and MediaFilterActivity is built
        // separately with it.
        Intent filterIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        Activity filter = Robolectric.buildActivity(MediaFilterActivity.class, filterIntent).setup().get();
        findShownText(filter, "Season 2").performClick();
        // The filter's result code and intent are handed back to MainActivity as though the filter
        // had finished. settle lets the page query again before the checks.
        shadowOf(activity).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        settle();

        assertNotNull(findShownText(show, "Spring Thaw"));
        assertNull(findShownText(show, "Ice Road"));
    }

    /** A podcast shows its episodes and platform links; a link opens the browser, or says none can. */
    @Test
    public void podcastPlatformLinkOpensBrowser() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View show = openShow(activity, "Accessible Talk");
        assertTrue(settleUntil(() -> findShownText(show, "Screen Readers 101") != null));
        assertNotNull(findShownText(show, "Getting Around Town"));
        // Podcasts hide the season filter button.
        assertEquals(View.GONE, show.findViewById(R.id.filterButton).getVisibility());
        View spotify = findShownText(show.findViewById(R.id.podcastPlatformsButtons), "Spotify");

        spotify.performClick();
        // With no activity able to view an https link, the tap shows a dialog instead of starting
        // one.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // CATEGORY_DEFAULT is needed because implicit intents passed to startActivity resolve only
        // to activities whose filter includes it.
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        // Now the package manager resolves the link, so the same tap starts ACTION_VIEW with the
        // podcast's Spotify URL.
        spotify.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://podcasts.example/spotify/accessible-talk"), opened.getData());
    }

    /** The series favourite needs a sign-in; signed in, a tap saves it on the account. */
    @Test
    public void favouriteNeedsSignInThenSaves() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View show = openShow(activity, "City Kitchen");
        View favourite = show.findViewById(R.id.favoriteButton);
        favourite.performClick();
        // While signed out, the tap only shows a toast.
        assertEquals(activity.getString(R.string.favorite_sign_in_required), ShadowToast.getTextOfLatestToast());

        AMIApplication application = signIn();
        // The button becomes enabled once the page sees the session, and series 2002 starts out
        // not favourited.
        assertTrue(settleUntil(() -> favourite.isEnabled()));
        assertFalse(application.getFavoritesManager().isSeriesFavorite("2002"));

        favourite.performClick();
        // The content description switching to the remove text marks the save's answer. After
        // that, the favourites manager reports 2002 as a favourite.
        assertTrue(settleUntil(() -> activity.getString(R.string.favorite_remove_show).contentEquals(favourite.getContentDescription())));
        assertTrue(application.getFavoritesManager().isSeriesFavorite("2002"));
    }

    /** A failed episodes query shows the error; retry sends the query again. */
    @Test
    public void retryRepeatsFailedQuery() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View show = openShow(activity, "City Kitchen");
        ShowDetailsFragment details = (ShowDetailsFragment) pageFragment(activity, pageNumbers.show_episodes);
        View error = show.findViewById(R.id.loadingErrorLayout);
        assertEquals(View.GONE, error.getVisibility());

        // The ID "2002/none" makes the episodes path /v1/shows/episodes/2002/none, which the test
        // expects to fail and to show loadingErrorLayout.
        details.queryEndpointEpisodesByShowId("2002/none", 0);
        assertTrue(settleUntil(() -> error.getVisibility() == View.VISIBLE));
        String path = "/v1/shows/episodes/2002/none";
        // split with limit -1 gives one more part than there are occurrences, so one earlier
        // request gives 2. Retry must raise this number and leave the error shown.
        int tries = AppTestSupport.standinRequests().split(path, -1).length;
        show.findViewById(R.id.retryButton).performClick();
        assertTrue(settleUntil(() -> AppTestSupport.standinRequests().split(path, -1).length > tries && error.isShown()));
    }

    /** Issue 19: the favourite's answer after the page has left its activity is taken quietly. */
    @Test
    public void favouriteAnsweredAfterLeavingDoesNotCrash() {
        // The activity is built through its own controller so the test can pause, stop and destroy
        // it while the favourite request is pending.
        AppTestSupport.skipFirstStart();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View favourite = openShow(controller.get(), "City Kitchen").findViewById(R.id.favoriteButton);
        AMIApplication application = signIn();
        assertTrue(settleUntil(() -> favourite.isEnabled()));
        favourite.performClick();
        // The activity is destroyed after the tap and before any settling, so the answer reaches a
        // page that has left its activity.
        controller.pause().stop().destroy();
        // The answer enables the button again.
        assertTrue(settleUntil(() -> favourite.isEnabled()));
        assertTrue(application.getFavoritesManager().isSeriesFavorite("2002"));
    }

    /** Issue 19: offline, an item missing from the media cache is not added. */
    @Test
    public void offlineItemMissingFromCacheIsNotAdded() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        View show = openShow(activity, "City Kitchen");
        assertTrue(settleUntil(() -> findShownText(show, "Baking Bread") != null));
        ShowDetailsFragment details = (ShowDetailsFragment) pageFragment(activity, pageNumbers.show_episodes);
        int count = details.getCount();
        // Pointing the base URL at an unreachable host makes the lookup of 999999 fail, and the
        // count must stay as it was.
        AppTestSupport.application().SetBaseUrl("https://unreachable.invalid/v1/");
        details.addMediaItemByID("999999");
        settle();
        assertEquals(count, details.getCount());
    }

    static AMIApplication signIn() {
        AMIApplication application = AppTestSupport.application();
        // A one-element array is used because the anonymous callback can capture only effectively
        // final locals; the element itself can still change.
        boolean[] signedIn = new boolean[1];
        application.getAuthorizationManager().authenticate("viewer@example.com", "standin-pass", new InPlayerAuthorizationManager.AuthCallback() {
            @Override
            public void onAuthorized() {
                signedIn[0] = true;
            }

            @Override
            public void onError(String message) {
                // Throwing stops the test with the message when sign-in is rejected, instead of
                // leaving the flag false.
                throw new AssertionError(message);
            }
        });
        assertTrue(settleUntil(() -> signedIn[0]));
        return application;
    }

    private static View openShow(MainActivity activity, String title) {
        View browse = page(activity, pageNumbers.browse);
        assertTrue(settleUntil(() -> findShownText(browse, title) != null));
        // Tapping the tile moves the pager to the show page. The assert checks that the page
        // switched before its view is returned.
        tap(findShownText(browse, title));
        settle();
        assertEquals(pageNumbers.show_episodes.index(), activity.pager.getCurrentItem());
        return page(activity, pageNumbers.show_episodes);
    }
}
