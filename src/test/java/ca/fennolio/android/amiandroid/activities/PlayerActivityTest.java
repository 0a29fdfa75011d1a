package ca.fennolio.android.amiandroid.activities;

import static ca.fennolio.android.amiandroid.AppTestSupport.settleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceView;
import android.widget.SeekBar;
import android.widget.TextView;

import ca.fennolio.android.amiandroid.AppTestSupport;
import ca.fennolio.android.amiandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    @Test
    public void guidedTourPlaysOnboardingVideoWithCaptionsAndSeekBar() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));

        GuidedTourActivity tour = Robolectric.buildActivity(GuidedTourActivity.class).setup().get();
        tour.findViewById(R.id.playButton).performClick();
        Intent open = shadowOf(tour).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), open.getComponent().getClassName());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        SurfaceView surface = activity.findViewById(R.id.svMain);
        activity.surfaceCreated(surface.getHolder());

        // The SMIL names the video and the SRT captions; the first caption shows at the start.
        TextView caption = activity.findViewById(R.id.subtitleText);
        assertTrue(settleUntil(() -> "Welcome to the guided tour.".equals(caption.getText().toString())));
        assertTrue(AppTestSupport.standinRequests().contains("/v1/onboarding/onboarding.srt"));
        assertEquals(1, players.size());
        ShadowMediaPlayer shadow = shadowOf(players.get(0));
        assertEquals(DataSource.toDataSource(activity, Uri.parse("https://content-service.example/v1/files/sample.mp4")), shadow.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("Use the menu to browse shows.", caption.getText().toString());
        SeekBar seeker = activity.findViewById(R.id.seeker);
        assertEquals(1000, seeker.getMax());
        assertEquals(200, seeker.getProgress());

        // Dragging the thumb to 10% seeks to 1 s of the 10 s video, back under the first caption.
        activity.onProgressChanged(seeker, 100, true);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(1000 + 200, players.get(0).getCurrentPosition());
        assertEquals("Welcome to the guided tour.", caption.getText().toString());
    }
}
