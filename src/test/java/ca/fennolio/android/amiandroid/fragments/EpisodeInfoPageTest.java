/*
 * Tests the episode page of the main screen: opening it from a link or by navigating, its details,
 * other episodes and share action, sign-in and purchase checks before play, and favourites.
 * openEpisode builds the main screen with the page index and media id as intent extras, then waits
 * until the title is filled. openEpisodeOnTv does the same for the TV activity after switching the
 * environment to television mode and returns the controller. The TV test records every MediaPlayer
 * created, then points the preview at a local socket that never answers to show the URL work does
 * not hold up the caller. It also checks the player is released on destroy.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.tap;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;


import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.MediaItem;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;
import ca.fennolio.android.amiandroid.activities.MainActivityTV;

import com.google.android.material.tabs.TabLayout;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EpisodeInfoPageTest {

    /**
     * Selects every tab whose text equals the title, then settles so the page switch and its
     * loading run.
     */
    public static void selectTab(MainActivity activity, String title) {
        TabLayout tabs = activity.findViewById(R.id.navigation);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        AppTestSupport.settle();
    }

    /** Opens the main screen on an episode's page, as the app's own links to it do. */
    public static MainActivity openEpisode(String mediaId) {
        // Skips the first-start flow so the intent's page extra decides which page opens.
        AppTestSupport.skipFirstStart();
        Intent intent = new Intent(AppTestSupport.application(), MainActivity.class)
                .putExtra("page", AMIApplication.pageNumbers.episode_info.index()).putExtra("mediaId", mediaId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // A non-empty title is the sign the episode details have arrived.
        assertTrue(settleUntil(() -> ((TextView) page(activity, AMIApplication.pageNumbers.episode_info)
                .findViewById(R.id.episodeTitle)).length() > 0));
        return activity;
    }

    /** The episode page on TV, where it runs the muted background preview. */
    private static ActivityController<MainActivityTV> openEpisodeOnTv(String mediaId) {
        // Both the resource qualifier and the UI mode manager are set, so resource lookup and
        // runtime mode checks both see a television.
        RuntimeEnvironment.setQualifiers("+television");
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        AppTestSupport.skipFirstStart();
        Intent intent = new Intent(AppTestSupport.application(), MainActivityTV.class)
                .putExtra("page", AMIApplication.pageNumbers.episode_info.index()).putExtra("mediaId", mediaId);
        return Robolectric.buildActivity(MainActivityTV.class, intent).setup();
    }

    /** Issue 19: on TV the preview's URL is expanded off the UI thread, and leaving releases the player. */
    @Test
    public void tvPreviewDoesNotBlockAndIsReleasedWithThePage() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer as Robolectric's shadow creates it, so the test can inspect
        // the preview player's state.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Gives every data source media info (3000 ms long, ready with no delay), which the shadow
        // player needs before it can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<MainActivityTV> controller = openEpisodeOnTv("100001");
        assertTrue(settleUntil(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED));
        // Port 0 takes any free port; the thread accepts one connection and holds it 3 seconds
        // without replying, so a request to this server stalls.
        try (ServerSocket slow = new ServerSocket(0)) {
            new Thread(() -> { try (Socket s = slow.accept()) { Thread.sleep(3000); } catch (Exception e) { } }).start();
            MediaItem item = AppTestSupport.application().getMediaItemFromCacheByID("100001");
            item.setPublicUrl("http://127.0.0.1:" + slow.getLocalPort() + "/v1/play/100002");
            long start = System.currentTimeMillis();
            ((EpisodeInfoPage) AppTestSupport.pageFragment(controller.get(), AMIApplication.pageNumbers.episode_info)).setEpisodeInfo(item);
            // The call must return within 2 seconds although the server stalls for 3, so the URL
            // cannot be expanded on this thread.
            assertTrue(System.currentTimeMillis() - start < 2000);
        }
        controller.pause().stop().destroy();
        // END is the shadow's state after release, reached only if leaving the page released the
        // preview player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /** Issue 19: the favourite's answer after the page has left its activity is taken quietly. */
    @Test
    public void favouriteAnsweredAfterLeavingDoesNotCrash() {
        AppTestSupport.skipFirstStart();
        Intent intent = new Intent(AppTestSupport.application(), MainActivity.class)
                .putExtra("page", AMIApplication.pageNumbers.episode_info.index()).putExtra("mediaId", "100001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        View episode = page(controller.get(), AMIApplication.pageNumbers.episode_info);
        assertTrue(settleUntil(() -> ((TextView) episode.findViewById(R.id.episodeTitle)).length() > 0));
        // Signs in through the helper of ShowDetailsFragmentTest, so the favourite request can
        // run.
        ShowDetailsFragmentTest.signIn();
        View favourite = episode.findViewById(R.id.favoriteButton);
        favourite.performClick();
        // The activity is destroyed right after the click, so the favourite answer reaches a page
        // that has left its activity.
        controller.pause().stop().destroy();
        // The answer enables the button again.
        assertTrue(settleUntil(() -> favourite.isEnabled()));
        // The answer was still recorded by the favourites manager.
        assertTrue(AppTestSupport.application().getFavoritesManager().isMediaFavorite("100001"));
    }

    @Test
    public void showEpisodeOpensWithDetailsOtherEpisodesAndShare() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        assertTrue(settleUntil(() -> findShownText(page(activity, AMIApplication.pageNumbers.browse), "Tales of the North") != null));
        // Goes from a browse tile to the show page and then to an episode, as a viewer would.
        tap(page(activity, AMIApplication.pageNumbers.browse), "Tales of the North");
        assertTrue(settleUntil(() -> findShownText(page(activity, AMIApplication.pageNumbers.show_episodes), "The Long Winter") != null));
        tap(page(activity, AMIApplication.pageNumbers.show_episodes), "The Long Winter");

        assertEquals(AMIApplication.pageNumbers.episode_info.index(), activity.pager.getCurrentItem());
        View episode = page(activity, AMIApplication.pageNumbers.episode_info);
        assertEquals("The Long Winter", ((TextView) episode.findViewById(R.id.episodeTitle)).getText().toString());
        assertNotNull(findShownText(episode, "The community prepares for the first snow."));
        // Other episodes of the show are listed under the details.
        assertTrue(settleUntil(() -> findShownText(episode.findViewById(R.id.EPISODES_PLACEHOLDER), "Ice Road") != null));

        episode.findViewById(R.id.shareButton).performClick();
        // The share button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT, so
        // the inner intent is read out of it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.broadcaster.example/watch/100001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void signedInViewerPlaysOnlyOncePurchasedAndSavesFavourite() {
        // This episode cannot play until an item is granted below.
        MainActivity activity = openEpisode("100005");
        View episode = page(activity, AMIApplication.pageNumbers.episode_info);
        episode.findViewById(R.id.playButton).performClick();
        AppTestSupport.settle();
        // Playing while signed out opens the sign-in dialog; its form's first two children are the
        // email and password fields.
        AlertDialog signIn = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup form = (ViewGroup) shadowOf(signIn).getView();
        ((EditText) form.getChildAt(0)).setText("viewer@example.com");
        ((EditText) form.getChildAt(1)).setText("standin-pass");
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Once signed in without the purchase, play is refused with this toast and the pager stays
        // on the episode page.
        assertTrue(settleUntil(() -> "This video requires an active purchase or subscription.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(AMIApplication.pageNumbers.episode_info.index(), activity.pager.getCurrentItem());

        View favourite = episode.findViewById(R.id.favoriteButton);
        favourite.performClick();
        // The description flips to the remove action once the favourite is saved.
        assertTrue(settleUntil(() -> "Remove from favourites".contentEquals(favourite.getContentDescription())));

        // With the item granted, the same tap now moves the pager to the video player page.
        AppTestSupport.grantItem("90005");
        episode.findViewById(R.id.playButton).performClick();
        assertTrue(settleUntil(() -> activity.pager.getCurrentItem() == AMIApplication.pageNumbers.video_player.index()));
    }
}
