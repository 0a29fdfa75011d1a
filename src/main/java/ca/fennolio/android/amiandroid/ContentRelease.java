/*
 * One release entry: its id, delivery kind and URL.
 */
package ca.fennolio.android.amiandroid;

public class ContentRelease {
    String id;
    String delivery;
    String url;
}
