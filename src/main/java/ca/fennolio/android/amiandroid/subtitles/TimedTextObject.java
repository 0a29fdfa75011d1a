/*
 * Cues enter through the package-private add and are read from the public map in start order.
 */
package ca.fennolio.android.amiandroid.subtitles;

import java.util.TreeMap;

/**
 * The captions of one subtitle file, keyed and so iterated by start time in milliseconds. Cues
 * sharing a start time get the next free key, keeping their file order.
 */
public class TimedTextObject {

    public TreeMap<Integer, ASSCaption> captions = new TreeMap<>();

    void add(ASSCaption caption) {
        int key = caption.start.mseconds;
        // Two cues at 5000 ms get keys 5000 and 5001, and a third would take 5002. The key can
        // therefore sit above the cue's real start, which is still kept in caption.start.
        while (captions.containsKey(key)) {
            key++;
        }
        captions.put(key, caption);
    }
}
