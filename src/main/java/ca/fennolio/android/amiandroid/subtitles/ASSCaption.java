/*
 * Plain mutable holder that FormatSRT fills and TimedTextObject stores; all its fields are public
 * and stay unset until the parser assigns them.
 */
package ca.fennolio.android.amiandroid.subtitles;

/**
 * One subtitle: shown from start to end (both inclusive, in milliseconds of playback), with its
 * text as HTML (the lines of the cue joined by &lt;br /&gt;).
 */
public class ASSCaption {

    public static class Time {
        public int mseconds;

        public Time(int mseconds) {
            this.mseconds = mseconds;
        }
    }

    public Time start;
    public Time end;
    public String content;
}
