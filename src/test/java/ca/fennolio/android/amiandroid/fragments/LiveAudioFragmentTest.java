/*
 * Checks the live tab: it shows the channel's guide with the programme airing now, its elapsed
 * time and the next three, then plays and pauses the stream. The test selects the second tab,
 * polls until the current programme's title appears, then reads the rest from that window's view
 * tree. Requests are checked by host and path in the request log.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.findShownText;
import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveAudioFragmentTest {

    @Test
    public void liveTabShowsGuideAndPlaysThenPausesStream() {
        MainActivity activity = AppTestSupport.startMain(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.navigation);
        // Tab index 1 is the live tab, as the pager index check below confirms.
        tabs.getTabAt(1).select();
        assertEquals(AMIApplication.pageNumbers.live.index(), activity.pager.getCurrentItem());

        // The stand-in's AMI-audio channel: "Morning Read" airs now, three programmes follow.
        assertTrue(settleUntil(() -> findShownText(activity, "Morning Read") != null));
        // getRootView climbs to the top of the window, so later lookups search the whole screen.
        View page = findShownText(activity, "Morning Read").getRootView();
        assertNotNull(findShownText(page, "Today's newspapers read aloud."));
        LinearLayout upNext = page.findViewById(R.id.liveUpNextContainer);
        // Three rows follow the current programme, which itself is left out of the list.
        assertEquals(3, upNext.getChildCount());
        assertTrue(((TextView) upNext.getChildAt(0).findViewById(R.id.upNextTitle)).getText().toString().endsWith("  Tech Talk"));
        assertNull(findShownText(upNext, "Morning Read"));
        // Accepts minute 09 or 10 of the 30-minute slot, leaving room for the clock to tick over
        // while the test runs.
        assertTrue(((TextView) page.findViewById(R.id.liveShowElapsed)).getText().toString().matches("00:(09|10):\\d\\d / 00:30:00"));
        assertTrue(AppTestSupport.standinRequests().contains("api.broadcaster.example /v1/epg/audio"));

        Button playPause = page.findViewById(R.id.livePlayPauseButton);
        assertEquals("Play", playPause.getText().toString());
        playPause.performClick();
        // The button becomes Pause only after the stream request, so it is awaited.
        assertTrue(settleUntil(() -> "Pause".equals(playPause.getText().toString())));
        assertTrue(AppTestSupport.standinRequests().contains("stream.broadcaster.example /live"));
        playPause.performClick();
        // Pausing updates the label at once, with no settle needed.
        assertEquals("Play", playPause.getText().toString());
    }
}
