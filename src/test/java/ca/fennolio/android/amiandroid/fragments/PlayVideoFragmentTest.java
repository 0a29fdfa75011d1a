/*
 * Checks that playing an episode hands ExoPlayer the resolved file URL and a WebVTT caption track,
 * and that the player is detached from its view once the pager leaves the video page. openEpisode
 * from EpisodeInfoPageTest supplies an activity already showing episode 100001.
 */
package ca.fennolio.android.amiandroid.fragments;

import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static ca.fennolio.android.amiandroid.AppTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ca.fennolio.android.amiandroid.AMIApplication;
import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;
import ca.fennolio.android.amiandroid.activities.MainActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoFragmentTest {

    @Test
    public void playedEpisodeGetsExpandedUrlAndCaptionsAndIsReleasedOnLeaving() {
        MainActivity activity = EpisodeInfoPageTest.openEpisode("100001");
        page(activity, AMIApplication.pageNumbers.episode_info).findViewById(R.id.playButton).performClick();
        // The video page exists only after the play tap, so the test waits for both the page and
        // the player on its PlayerView before reading them.
        assertTrue(settleUntil(() -> page(activity, AMIApplication.pageNumbers.video_player) != null
                && ((PlayerView) page(activity, AMIApplication.pageNumbers.video_player).findViewById(R.id.videoPlayerView)).getPlayer() != null));
        PlayerView view = page(activity, AMIApplication.pageNumbers.video_player).findViewById(R.id.videoPlayerView);

        // playbackProperties holds the uri and subtitle list the player was actually given, not
        // what the page displays.
        MediaItem.PlaybackProperties played = view.getPlayer().getCurrentMediaItem().playbackProperties;
        // The stand-in redirects the public URL to the file, and the player gets the file itself.
        assertEquals("https://content-service.example/v1/files/sample.mp4", played.uri.toString());
        assertEquals("https://content-service.example/v1/files/captions-en.vtt", played.subtitles.get(0).uri.toString());
        assertEquals(MimeTypes.TEXT_VTT, played.subtitles.get(0).mimeType);

        // Moving the pager away triggers the release. The PlayerView reference taken earlier is
        // reused, so the check sees the view the player was attached to.
        activity.pager.setCurrentItem(AMIApplication.pageNumbers.browse.index());
        AppTestSupport.settle();
        assertNull(view.getPlayer());
    }
}
