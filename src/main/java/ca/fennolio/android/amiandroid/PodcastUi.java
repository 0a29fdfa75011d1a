/*
 * Holds the shared cap of ten recent episodes; cannot be instantiated.
 */
package ca.fennolio.android.amiandroid;

public final class PodcastUi {
    public static final int MAX_RECENT_EPISODES = 10;

    private PodcastUi() {
    }
}
