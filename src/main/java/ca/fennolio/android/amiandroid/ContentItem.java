/*
 * Holds one piece of content: its media details and a list of releases that decides which URL
 * getVideoDownloadUrl returns. Both constructors create the two lists, so the add methods never
 * meet a null list.
 */
package ca.fennolio.android.amiandroid;

import java.util.ArrayList;

public class ContentItem{

    private long duration;
    private ArrayList<ContentRelease> releases;
    private String downloadUrl;
    private int width;
    private int height;
    private String contentType;
    private String format;
    private ArrayList<String> assetTypes;
    private String url;

    /**
     * Pixel count. Example: 1920 by 1080 gives 2073600.
     */
    public int getResolution() {
        return width * height;
    }

    int bitrate;
    float sourceTime;
    float frameRate;

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    boolean isDefault;

    public void setFormat(String format) {
        this.format = format;
    }

    public void addAssetType(String assetType) {
        assetTypes.add(assetType);
    }

    /**
     * Matches only the exact, case-sensitive string "Rendition". With no asset types it returns
     * false.
     */
    public boolean isRendition() {
        for (String s: assetTypes) {
            if (s.equals("Rendition")) return true;
        }
        return false;
    }

    public String getFormat() {
        return format;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void addRelease(ContentRelease release) {
        releases.add(release);
    }

    public void setDuration(long contentDuration) {
        duration = contentDuration;
    }

    public long getDuration() {
        return duration;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    ContentItem() {
        releases = new ArrayList<>();
        assetTypes = new ArrayList<>();
    }

    /**
     * Any "download" release wins over every "streaming" one, because the second loop runs last.
     * Within a kind, the last match in list order wins. With neither kind it returns "".
     */
    public String getVideoDownloadUrl() {
        String videoDownloadUrl = "";
        for (ContentRelease release: releases){
            if (release.delivery.equals("streaming")){
                videoDownloadUrl = release.url;
            }
        }

        for (ContentRelease release: releases){
            if (release.delivery.equals("download")){
                videoDownloadUrl = release.url;
            }
        }
        return  videoDownloadUrl;
    }

    ContentItem(String downloadUrl, String format, String contentType) {
        this.downloadUrl = downloadUrl;
        this.format = format;
        this.contentType = contentType;
        assetTypes = new ArrayList<>();
        releases = new ArrayList<>();
    }
}
