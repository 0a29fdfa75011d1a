/*
 * Drives PlayerActivity against ShadowMediaPlayer: the guided-tour video with its captions and
 * seek bar, a video address that answers slowly, and one that cannot be opened. Robolectric does
 * not create the surface, so each test calls surfaceCreated itself, and loading starts from there.
 * Time moves only when a test idles the main looper by a set amount, which keeps the player
 * position and the shown caption exact.
 */
package ca.fennolio.android.amiandroid.activities;

import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void guidedTourPlaysOnboardingVideoWithCaptionsAndSeekBar() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source reports 10 000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));

        GuidedTourActivity tour = Robolectric.buildActivity(GuidedTourActivity.class).setup().get();
        tour.findViewById(R.id.playButton).performClick();
        Intent open = shadowOf(tour).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class, open).setup();
        PlayerActivity activity = controller.get();
        SurfaceView surface = activity.findViewById(R.id.svMain);
        // Robolectric does not create a SurfaceView's surface, so the callback is called by hand.
        activity.surfaceCreated(surface.getHolder());

        // The SMIL names the video and the SRT captions; the first caption shows at the start.
        TextView caption = activity.findViewById(R.id.subtitleText);
        // Waits until the captions are loaded and the first cue is shown.
        assertTrue(settleUntil(() -> "Welcome to the guided tour.".equals(caption.getText().toString())));
        assertTrue(AppTestSupport.standinRequests().contains("/v1/onboarding/onboarding.srt"));
        assertEquals(1, players.size());
        ShadowMediaPlayer shadow = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(activity, Uri.parse("https://content-service.example/v1/files/sample.mp4")), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());

        // Two seconds of playback; the seek bar's max of 1000 maps the 10 000 ms video, so 2000 ms
        // shows as 200, and the caption has moved to the next cue.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("Use the menu to browse shows.", caption.getText().toString());
        SeekBar seeker = activity.findViewById(R.id.seeker);
        assertEquals(1000, seeker.getMax());
        assertEquals(200, seeker.getProgress());

        // Dragging the thumb to 10% seeks to 1 s of the 10 s video, back under the first caption.
        activity.onProgressChanged(seeker, 100, true);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // Playback goes on during the 200 ms idle after the seek, so the position is 1000 + 200 =
        // 1200 ms.
        assertEquals(1000 + 200, players.get(0).getCurrentPosition());
        assertEquals("Welcome to the guided tour.", caption.getText().toString());

        // Leaving pauses; back, it plays on and the seek bar follows; destroyed, it is released
        // (issue 18, finds 31 and 25).
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadow.getState());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        controller.resume();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(300, seeker.getProgress());
        // Destroying the activity releases the player, which ShadowMediaPlayer reports as END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }

    /** Issue 18, find 4: the URL expansion waits off the UI thread. */
    @Test
    public void slowUrlExpansionLeavesTheUiThreadFree() throws Exception {
        // Port 0 lets the system pick a free port; the thread accepts one connection and holds it
        // four seconds without answering, so a read from that address blocks that long.
        try (ServerSocket slow = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket held = slow.accept()) {
                    Thread.sleep(4000);
                } catch (Exception ignored) {
                }
            }).start();
            PlayerActivity activity = open("http://127.0.0.1:" + slow.getLocalPort() + "/v.mp4");
            long start = System.currentTimeMillis();
            activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.svMain)).getHolder());
            // surfaceCreated must return within three seconds while the server holds for four, so
            // the wait cannot happen on this thread.
            assertTrue(System.currentTimeMillis() - start < 3000);
            // Within settleUntil's ten seconds, after the held connection closes unanswered, the
            // loading spinner must be gone.
            assertTrue(settleUntil(() -> activity.findViewById(R.id.videoLoadingProgressBar).getVisibility() == View.GONE));
        }
    }

    /** Issue 18, finds 29 and 16: a video that cannot be opened ends the spinner; leaving then is no crash. */
    @Test
    public void unopenableVideoEndsSpinnerAndLeaves() throws Exception {
        String video = "https://content-service.example/v1/files/missing.mp4";
        // Registers an IOException for this exact data source, so setDataSource with it throws.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video)), new IOException("not found"));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            // A device throws on a call the player's state does not allow; ASSERT makes that show.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        PlayerActivity activity = open(video);
        activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.svMain)).getHolder());
        // The failure must hide the spinner and show a toast instead of leaving loading on screen.
        assertTrue(settleUntil(() -> activity.findViewById(R.id.videoLoadingProgressBar).getVisibility() == View.GONE));
        assertEquals("Content could not be loaded.", ShadowToast.getTextOfLatestToast());

        // Finishing releases the failed player; with ASSERT set, any call its state forbids would
        // have failed the test.
        activity.finish();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    /**
     * Opens PlayerActivity straight on a given video address through the videoUrl extra, without
     * going through the tour.
     */
    private static PlayerActivity open(String videoUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("videoUrl", videoUrl);
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }
}
