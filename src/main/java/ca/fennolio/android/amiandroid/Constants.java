/*
 * Folder names for downloaded videos, thumbnails and subtitles.
 */
package ca.fennolio.android.amiandroid;

public class Constants {
    public static final String VIDEO_FOLDER = "videos";
    public static final String THUMBS_FOLDER = "thumbnails";
    public static final String SUBTITLES_FOLDER = "subtitles";
}
