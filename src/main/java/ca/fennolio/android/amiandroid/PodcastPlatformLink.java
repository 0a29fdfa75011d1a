/*
 * Immutable pair of a button label and the page it opens for one podcast platform; both values are
 * set once in the constructor and only read afterwards.
 */
package ca.fennolio.android.amiandroid;

/**
 * One podcast platform of a show or episode: the button text and the http(s) page it opens.
 */
public class PodcastPlatformLink {

    private final String title;
    private final String url;

    public PodcastPlatformLink(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
