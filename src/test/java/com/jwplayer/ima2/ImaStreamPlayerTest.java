/*
 * Feeds ID3 metadata to ImaStreamPlayer and checks which frame values reach its stream-player
 * callbacks as user text. The recorder is added to the same list that is passed to the
 * constructor, so every forwarded text is captured.
 */
package com.jwplayer.ima2;

import static org.junit.Assert.assertEquals;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.id3.TextInformationFrame;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.google.common.collect.ImmutableList;
import com.jwplayer.core.providers.ActiveProviderTracker;
import com.longtailvideo.jwplayer.core.events.dispatchers.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImaStreamPlayerTest {
    @Test
    public void passesTxxxFrameValueAsUserText() {
        List<String> userTexts = new ArrayList<>();
        List<VideoStreamPlayer.VideoStreamPlayerCallback> callbacks = new ArrayList<>();
        callbacks.add(userTexts::add);
        // Only the callback list, the provider tracker and the two dispatchers are real; the other
        // arguments are null.
        ImaStreamPlayer player = new ImaStreamPlayer(callbacks, null, new ActiveProviderTracker(), new EventDispatcher<>(), new EventDispatcher<>(), null);

        // Two frames in one Metadata: a TIT2 title and a TXXX user-defined frame whose description
        // is "ad".
        player.onMetadata(new Metadata(
                new TextInformationFrame("TIT2", null, ImmutableList.of("title")),
                new TextInformationFrame("TXXX", "ad", ImmutableList.of("google_1234"))));

        // Exactly one text arrives: the TXXX value. The TIT2 title is not passed on.
        assertEquals(ImmutableList.of("google_1234"), userTexts);
    }
}
