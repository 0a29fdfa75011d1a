/*
 * Turns an SRT stream into a TimedTextObject in one pass, line by line. A null caption means the
 * reader is between blocks. The next time line then opens a new caption, which is added to the
 * result at once and grows with each following text line until a blank line closes it. Index
 * lines, and any text before a time line, fall through both branches and are dropped.
 */
package ca.fennolio.android.amiandroid.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SubRip (.srt) subtitles: blocks separated by blank lines, each an index line, a
 * "HH:MM:SS,mmm --> HH:MM:SS,mmm" line and one or more text lines. The file is UTF-8; a BOM and
 * CRLF line ends are accepted. A block without a valid time line is skipped.
 */
public class FormatSRT {

    /**
     * Hours may have any number of digits, the millisecond separator may be a comma or a dot, and
     * anything after the end time, such as position settings, is ignored.
     */
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3}).*");

    /**
     * Reads the stream to its end and closes it. The name only identifies the file for the caller.
     */
    public TimedTextObject parseFile(String name, InputStream is) throws IOException {
        TimedTextObject tto = new TimedTextObject();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            ASSCaption caption = null;
            boolean first = true;
            String line;
            while ((line = reader.readLine()) != null) {
                // Only the first line can carry the byte order mark, so later lines are never
                // stripped.
                if (first && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                first = false;
                line = line.trim();
                if (line.isEmpty()) {
                    caption = null;
                    continue;
                }
                Matcher m = TIMES.matcher(line);
                // A time line inside an open caption does not start a new cue; it is kept as text.
                if (caption == null && m.matches()) {
                    // The index line before the times is not needed: cues are ordered by start.
                    caption = new ASSCaption();
                    caption.start = new ASSCaption.Time(toMillis(m, 1));
                    caption.end = new ASSCaption.Time(toMillis(m, 5));
                    caption.content = "";
                    tto.add(caption);
                } else if (caption != null) {
                    caption.content = caption.content.isEmpty() ? line : caption.content + "<br />" + line;
                }
            }
        }
        return tto;
    }

    private static int toMillis(Matcher m, int group) {
        // The groups are hours, minutes, seconds and milliseconds, starting at the given index.
        // For example, 01:02:03,450 gives ((1*60+2)*60+3)*1000+450 = 3723450.
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(m.group(group + 3));
    }
}
