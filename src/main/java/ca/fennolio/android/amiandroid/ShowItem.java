/*
 * Holds one show's identity, title, description, artwork and podcast platform links. The
 * description getter strips non-breaking-space entities. A show counts as a podcast purely because
 * it has at least one platform link.
 */
package ca.fennolio.android.amiandroid;

import java.util.ArrayList;
import java.util.List;

public class ShowItem {

    String seriesId;
    String showId;
    String showTitle;
    String description;
    String imageUrl;
    String categoryType;
    /**
     * Unlike the link list, this list starts as null.
     */
    ArrayList<MediaItem> medias;
    ArrayList<PodcastPlatformLink> podcastPlatformLinks = new ArrayList<>();

    public ShowItem() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String id) {
        showId = id;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public String getShowTitle() {
        return showTitle;
    }

    public void setShowTitle(String showTitle) {
        this.showTitle = showTitle;
    }

    /**
     * Never returns null. Each entity is removed without adding a space, so "a&nbsp;b" becomes
     * "ab".
     */
    public String getShowDescription() {
        if (description == null) {
            return "";
        }

        //remove html encoded non-breaking space
        return description.replace("&nbsp;", "");
    }

    public void setShowDescription(String someDescription) {
        description = someDescription;
    }

    public ArrayList<PodcastPlatformLink> getPodcastPlatformLinks() {
        return podcastPlatformLinks;
    }

    /**
     * Copies into the existing list, so the field never becomes null through this setter and
     * passing null clears the links.
     */
    public void setPodcastPlatformLinks(List<PodcastPlatformLink> podcastPlatformLinks) {
        this.podcastPlatformLinks.clear();
        if (podcastPlatformLinks != null) {
            this.podcastPlatformLinks.addAll(podcastPlatformLinks);
        }
    }

    /**
     * True exactly when at least one platform link is set.
     */
    public boolean isPodcastShow() {
        return podcastPlatformLinks != null && !podcastPlatformLinks.isEmpty();
    }

}
