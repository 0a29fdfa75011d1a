/*
 * Runs MainActivityTV under a television configuration and checks its navigation, TV-only layout
 * sizes, thumbnail focus effects and the muted preview on the episode page. The @Before step must
 * run before any activity is built, because the qualifier and UI mode have to be in place when
 * resources and layouts are inflated. Sizes are compared in pixels through dp, which rounds the dp
 * value times the display density.
 */
package ca.fennolio.android.amiandroid.activities;

import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTVTest {

    @Before
    public void television() {
        // Robolectric gives each test a fresh environment, so both settings are made again before
        // every test.
        RuntimeEnvironment.setQualifiers("+television");
        UiModeManager uiMode = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(uiMode).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
    }

    @Test
    public void opensOnBrowseAndNavigationMovesPagerToTvPages() {
        MainActivityTV activity = AppTestSupport.startMain(MainActivityTV.class);
        // Five menu items for live, offline, viewed, settings and browse; profile is reached
        // through its own button instead.
        assertEquals(5, activity.navigation.getMenu().size());
        assertEquals(R.id.navigation_browse, activity.navigation.getSelectedItemId());
        assertEquals(AMIApplication.pageNumbers.browse.index(), activity.pager.getCurrentItem());

        // The items and pages arrays are paired by index and end on browse, so the pager's move
        // back to the first page is checked as well.
        int[] items = {R.id.navigation_live, R.id.navigation_offline, R.id.navigation_viewed, R.id.navigation_settings, R.id.navigation_browse};
        AMIApplication.pageNumbers[] pages = {AMIApplication.pageNumbers.live, AMIApplication.pageNumbers.offline,
                AMIApplication.pageNumbers.viewed, AMIApplication.pageNumbers.settings, AMIApplication.pageNumbers.browse};
        for (int i = 0; i < items.length; i++) {
            activity.navigation.setSelectedItemId(items[i]);
            assertEquals(pages[i].index(), activity.pager.getCurrentItem());
            // The live page's layout is checked on the first pass only, after settle so its views
            // exist.
            if (i == 0) {
                // The live page takes its TV layout: a 360dp programme image instead of 200dp.
                AppTestSupport.settle();
                assertEquals(dp(activity, 360), activity.findViewById(R.id.liveShowImage).getLayoutParams().height);
            }
        }
        activity.findViewById(R.id.profileButton).performClick();
        assertEquals(AMIApplication.pageNumbers.profile.index(), activity.pager.getCurrentItem());
    }

    @Test
    public void focusedBrowseThumbnailZoomsAndRises() {
        MainActivityTV activity = AppTestSupport.startMain(MainActivityTV.class);
        // itemImage exists only once a browse shelf has loaded its items, so this waits for it.
        assertTrue(settleUntil(() -> activity.findViewById(R.id.itemImage) != null));
        View thumb = activity.findViewById(R.id.itemImage);
        // assertSame proves that the one listener held by the application is attached, not just an
        // equal one.
        assertSame(AppTestSupport.application().thumbFocusChangeListener, thumb.getOnFocusChangeListener());

        assertTrue(thumb.requestFocus());
        // Focus raises the elevation to 20 and starts an animation; clearing focus brings the
        // elevation back to 0 with no looper run in between.
        assertEquals(20f, thumb.getElevation(), 0f);
        assertNotNull(thumb.getAnimation());
        thumb.clearFocus();
        assertEquals(0f, thumb.getElevation(), 0f);

        // D-pad down into a shelf gives the focus to a thumbnail, which zooms too.
        ViewGroup shelf = (ViewGroup) activity.findViewById(R.id.horizontal_recycler);
        // With a direction, requestFocus lets the shelf hand focus down to a child, and that child
        // must be a thumbnail image, not the shelf itself.
        assertTrue(shelf.requestFocus(View.FOCUS_DOWN));
        assertEquals(R.id.itemImage, shelf.findFocus().getId());
        assertEquals(20f, shelf.findFocus().getElevation(), 0f);
    }

    @Test
    public void episodePagePlaysMutedBackgroundPreview() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected; the media info says each source lasts 3000 ms
        // with no preparation delay, so preparing finishes at once.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // startMain is not used because this start needs an intent with extras, but the
        // first-start flags still have to be set first.
        AppTestSupport.skipFirstStart();
        // The page extra opens the episode page directly by its index, for media id 100001.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityTV.class)
                .putExtra("page", AMIApplication.pageNumbers.episode_info.index()).putExtra("mediaId", "100001");
        MainActivityTV activity = Robolectric.buildActivity(MainActivityTV.class, intent).setup().get();

        // Waits until the first player has reached STARTED, meaning the preview was prepared and
        // started, not only created.
        assertTrue(settleUntil(() -> !players.isEmpty() && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED));
        ShadowMediaPlayer preview = shadowOf(players.get(0));
        // Muting shows on the shadow as zero volume on both channels.
        assertEquals(0f, preview.getLeftVolume(), 0f);
        assertEquals(0f, preview.getRightVolume(), 0f);
        assertEquals(DataSource.toDataSource(activity, Uri.parse("https://content-service.example/v1/files/sample.mp4")), preview.getDataSource());
        // While the preview plays, the still thumbnail is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.episodeThumbnail).getVisibility());
        // The episode page took its TV layout, with a 400dp list of other episodes.
        assertEquals(dp(activity, 400), activity.findViewById(R.id.EPISODES_PLACEHOLDER).getLayoutParams().height);
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
