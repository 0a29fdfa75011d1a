/*
 * Holds one episode's metadata, its history and resume state, and its list of ContentItem
 * renditions, and derives display values from them. Progress setters clamp their input into range,
 * and the preferred title and image fall back from series data to episode data. Subtitle, duration
 * and download URL getters scan the content list on every call and match format and content-type
 * strings exactly.
 */
package ca.fennolio.android.amiandroid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaItem {

    String id;
    String publicUrl;
    String sharingUrl;
    String imageUrl;
    String showImageUrl;

    String seriesId;
    String seriesName;

    String episodeTitle;
    String episodeDescription;

    String season;
    String episode;
    String contentType;
    String added;

    String addedTimestamp;
    String subtitles;
    long duration;

    public int downloadProgress;
    String historyLabelOverride;
    int watchProgressPercent = 0;
    int historyPriority = 0;
    double resumePositionSeconds = 0d;

    String categoryType;
    String inPlayerItemId;
    String updatedTimestamp;
    String publishedTimestamp;

    /**
     * Both lists start empty; the content list can later be replaced by reference through
     * setContent.
     */
    ArrayList<PodcastPlatformLink> podcastPlatformLinks = new ArrayList<>();
    ArrayList<ContentItem> content = new ArrayList<>();

    public MediaItem() {

    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getShowImageUrl() {
        return showImageUrl;
    }

    public void setShowImageUrl(String showImageUrl) {
        this.showImageUrl = showImageUrl;
    }

    public String getInPlayerItemId() {
        return inPlayerItemId;
    }

    public void setInPlayerItemId(String inPlayerItemId) {
        this.inPlayerItemId = inPlayerItemId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getAddedTimestamp() {
        return addedTimestamp;
    }

    public void setAddedTimestamp(String addedTimestamp) {
        this.addedTimestamp = addedTimestamp;
    }

    public String getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    public void setUpdatedTimestamp(String updatedTimestamp) {
        this.updatedTimestamp = updatedTimestamp;
    }

    public String getPublishedTimestamp() {
        return publishedTimestamp;
    }

    public void setPublishedTimestamp(String publishedTimestamp) {
        this.publishedTimestamp = publishedTimestamp;
    }

    public ArrayList<PodcastPlatformLink> getPodcastPlatformLinks() {
        return podcastPlatformLinks;
    }

    /**
     * Copies into the existing list, so later changes to the caller's list have no effect, and
     * passing null just clears the links.
     */
    public void setPodcastPlatformLinks(ArrayList<PodcastPlatformLink> podcastPlatformLinks) {
        this.podcastPlatformLinks.clear();
        if (podcastPlatformLinks != null) {
            this.podcastPlatformLinks.addAll(podcastPlatformLinks);
        }
    }

    public boolean hasPodcastPlatformLinks() {
        return podcastPlatformLinks != null && !podcastPlatformLinks.isEmpty();
    }

    public String getHistoryLabelOverride() {
        return historyLabelOverride;
    }

    public void setHistoryLabelOverride(String historyLabelOverride) {
        this.historyLabelOverride = historyLabelOverride;
    }

    public int getWatchProgressPercent() {
        return watchProgressPercent;
    }

    public void setWatchProgressPercent(int watchProgressPercent) {
        // Clamps the value into 0 to 100: 150 is stored as 100 and -5 as 0.
        this.watchProgressPercent = Math.max(0, Math.min(watchProgressPercent, 100));
    }

    /**
     * False at both 0 and 100, so only partly watched items count as having progress.
     */
    public boolean hasWatchProgress() {
        return watchProgressPercent > 0 && watchProgressPercent < 100;
    }

    public double getResumePositionSeconds() {
        return resumePositionSeconds;
    }

    public void setResumePositionSeconds(double resumePositionSeconds) {
        // Negative positions are stored as 0.
        this.resumePositionSeconds = Math.max(resumePositionSeconds, 0d);
    }

    public int getHistoryPriority() {
        return historyPriority;
    }

    public void setHistoryPriority(int historyPriority) {
        this.historyPriority = historyPriority;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    public void setPublicUrl(String url) {
        publicUrl = url;
    }

    public String getSharingUrl() {
        return sharingUrl;
    }

    public void setSharingUrl(String sharingUrl) {
        this.sharingUrl = sharingUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String url) {
        imageUrl = url;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String title) {
        this.episodeTitle = title;
    }

    /**
     * Returns an empty string instead of null, unlike getEpisode.
     */
    public String getSeason() {
        if (season != null) {
            return season;
        }

        return "";
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public String getEpisode() {
        return episode;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getId() {
        return id;
    }

    public void setId(String episodeId) {
        this.id = episodeId;
    }

    public String getEpisodeDescription() {
        return episodeDescription;
    }

    public void setEpisodeDescription(String description) {
        episodeDescription = description;
    }

    /**
     * A whitespace-only series name falls back to the episode title. A non-blank name is returned
     * untrimmed.
     */
    public String getPreferredShowTitle() {
        if (seriesName != null && !seriesName.trim().isEmpty()) {
            return seriesName;
        }
        return episodeTitle;
    }

    public String getPreferredShowImageUrl() {
        if (showImageUrl != null && !showImageUrl.trim().isEmpty()) {
            return showImageUrl;
        }
        return imageUrl;
    }

    /**
     * Returns the download URL of the first content item, in list order, whose format equals "SRT"
     * exactly, or an empty string if none matches.
     */
    public String getSRTSubtitles() {
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).getFormat().equals("SRT")) {
                return content.get(i).getDownloadUrl();
            }
        }
        return "";
    }

    public String getVTTSubtitles() {
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).getFormat().equals("VTT")) {
                return content.get(i).getDownloadUrl();
            }
        }
        return "";
    }

    /**
     * Returns only the VTT subtitle URL; the subtitles field is not read here.
     */
    public String getSubtitles() {
        return getVTTSubtitles();
    }

    /**
     * Uses the first content item whose type is "video" and returns 0 when there is none.
     */
    public long getDuration() {
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).getContentType().equals("video")) {
                return content.get(i).getDuration();
            }
        }
        return 0;
    }

    public String getDurationString() {
        // Also stores the computed value in the duration field as a side effect.
        duration = getDuration();
        return Utility.formatSecondsToHoursMinutes(duration);
    }

    public ArrayList<ContentItem> getContent() {
        return content;
    }

    /**
     * Keeps the caller's list by reference, so a later addContentItem appends to that same list.
     */
    public void setContent(ArrayList<ContentItem> content) {
        this.content = content;
    }

    public void addContentItem(ContentItem contentItem) {
        this.content.add(contentItem);
    }

    /**
     * Builds a new list on each call, so sorting the result never reorders content.
     */
    public ArrayList<ContentItem> getVideoContent() {
        ArrayList<ContentItem> videoContent = new ArrayList<>();
        for (ContentItem contentItem : this.content) {
            if (contentItem.getContentType().equals("video") && contentItem.isRendition()) {
                videoContent.add(contentItem);
            }
        }
        return videoContent;
    }

    /**
     * Example: video renditions at resolutions 360, 1080 and 720 sort to 360, 720, 1080, and the
     * URL of the 1080 item is returned. With no video renditions the result is an empty string.
     * Because the sort is stable, the last of several equal top resolutions in list order wins.
     */
    public String getRenditionVideoHighestResolutionDownloadUrl() {
        String videoDownloadUrl = "";
        Comparator<ContentItem> compareByResolution = (ContentItem o1, ContentItem o2) -> (o1.getResolution() - o2.getResolution());
        ArrayList<ContentItem> videoContent = getVideoContent();
        if (videoContent.size() > 0) {
            Collections.sort(videoContent, compareByResolution);
            if (videoContent.size() > 0) {
                ContentItem contentItem = videoContent.get(videoContent.size() - 1); // last item is highest
                videoDownloadUrl = contentItem.getVideoDownloadUrl();
            }
        }
        return videoDownloadUrl;
    }

}
