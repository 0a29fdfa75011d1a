/*
 * Feeds FormatSRT an in-memory SRT text and checks each parsed caption's start and end in
 * milliseconds and its content. The test runs with a plain Application, so the app's own
 * application class is not set up.
 */
package ca.fennolio.android.amiandroid.subtitles;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormatSRTTest {
    @Test
    public void parsesCuesInStartOrder() throws Exception {
        // BOM, CRLF, a two-line cue, and a block with a broken time line that is skipped.
        String srt = "\uFEFF1\r\n00:00:01,500 --> 00:00:03,000\r\nWelcome\r\n\r\n"
                + "2\r\n00:01:02,250 --> 01:00:00,000\r\nFirst line\r\nsecond line\r\n\r\n"
                + "3\r\n00:02 --> 00:03\r\nBroken\r\n";
        // The first cue must still parse with the BOM in front of its index line.
        TimedTextObject tto = new FormatSRT().parseFile("subtitles.srt",
                new ByteArrayInputStream(srt.getBytes(StandardCharsets.UTF_8)));

        // The test relies on captions.values() iterating in start order.
        List<ASSCaption> captions = new ArrayList<>(tto.captions.values());
        // Only two cues are kept, because the third block's time line lacks the hours and
        // milliseconds fields and is skipped.
        assertEquals(2, captions.size());
        assertEquals(1500, captions.get(0).start.mseconds);
        assertEquals(3000, captions.get(0).end.mseconds);
        assertEquals("Welcome", captions.get(0).content);
        // 00:01:02,250 is 60000 + 2000 + 250 = 62250 ms, and 01:00:00,000 is 3600000 ms.
        assertEquals(62250, captions.get(1).start.mseconds);
        assertEquals(3600000, captions.get(1).end.mseconds);
        // The two text lines of a cue are joined with <br />.
        assertEquals("First line<br />second line", captions.get(1).content);
    }
}
