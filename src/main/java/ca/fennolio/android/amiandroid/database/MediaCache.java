/*
 * Plain data holder for one cached media item: ids, URLs, time, season, episode, text and image.
 */
package ca.fennolio.android.amiandroid.database;

public class MediaCache {
    public String mediaId;

    public String publicUrl;

    public String sharingUrl;

    public long time;

    public int season;

    public int episode;

    public String episodeTitle;

    public String episodeDescription;

    public String imageUrl;

    public String added;
}
