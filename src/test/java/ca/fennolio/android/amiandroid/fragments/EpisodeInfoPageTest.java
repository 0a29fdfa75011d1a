package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EpisodeInfoPageTest {

    /** Picasso takes its context from its content provider, which Robolectric does not start. */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Taps the nearest clickable view holding the shown text under root. */
    static void tap(View root, String text) {
        View v = findShownText(root, text);
        assertNotNull("no shown text " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View page(MainActivity activity, AMIApplication.pageNumbers page) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page.index()).getView();
    }

    @Test
    public void showEpisodeOpensWithDetailsOtherEpisodesAndShare() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        assertTrue(settleUntil(() -> findShownText(page(activity, AMIApplication.pageNumbers.browse), "Tales of the North") != null));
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
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://www.broadcaster.example/watch/100001", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
