/*
 * Turns the "customPlaylist.playlist" array of a shelf JSON object into MediaItem objects.
 * parseCustomPlaylist walks the array and cleans ids and the content type through meaningfulValue.
 * Each item's id falls back from the media id to the series id, and its image is chosen by
 * resolveImageUrl. Missing or malformed parts give an empty list or a skipped entry rather than an
 * exception.
 */
package ca.fennolio.android.amiandroid;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HomepageContentParser {

    private HomepageContentParser() {
    }

    public static List<MediaItem> parseCustomPlaylist(JSONObject shelfData, boolean preferRectangularImage) {
        List<MediaItem> items = new ArrayList<>();
        // A null shelf, a missing customPlaylist or a missing playlist array all give the same
        // empty, mutable list.
        if (shelfData == null) {
            return items;
        }

        JSONObject customPlaylist = shelfData.optJSONObject("customPlaylist");
        JSONArray playlistArray = customPlaylist == null ? null : customPlaylist.optJSONArray("playlist");
        if (playlistArray == null) {
            return items;
        }

        for (int i = 0; i < playlistArray.length(); i++) {
            JSONObject itemObject = playlistArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so list positions need not match
            // array indexes.
            if (itemObject == null) {
                continue;
            }

            String seriesId = normalizeSeriesId(itemObject.optString("seriesId", null));
            String mediaId = meaningfulValue(itemObject.optString("id", null));
            String contentType = meaningfulValue(itemObject.optString("contentType", null));

            MediaItem item = new MediaItem();
            // Without an explicit type, an entry with a usable series id becomes "Series" and any
            // other entry becomes "Media".
            item.setContentType(contentType == null
                    ? (seriesId == null ? "Media" : "Series")
                    : contentType);
            item.setCategoryType(itemObject.optString("categoryType"));
            item.setSeriesId(seriesId);
            item.setSeriesName(itemObject.optString("seriesName"));
            item.setEpisodeTitle(itemObject.optString("title"));
            item.setEpisodeDescription(itemObject.optString("description"));
            item.setShowImageUrl(itemObject.optString("showImage"));
            item.setPodcastPlatformLinks(Utility.readPodcastPlatformLinks(itemObject.optJSONObject("podcastUrls")));
            // With id "" and seriesId "S1", the id becomes "S1"; it is null only when both are
            // unusable.
            item.setId(mediaId == null ? seriesId : mediaId);
            item.setPublicUrl(itemObject.optString("publicUrl"));
            item.setSharingUrl(itemObject.optString("sharingUrl"));
            item.setImageUrl(resolveImageUrl(itemObject, preferRectangularImage));

            items.add(item);
        }

        return items;
    }

    /**
     * shelfImage is tried first, in the order set by the flag. Then thumbnailUrl is tried, and
     * last showImage, which is returned as is and may be empty.
     */
    private static String resolveImageUrl(JSONObject item, boolean preferRectangularImage) {
        JSONObject shelfImage = item.optJSONObject("shelfImage");
        if (shelfImage != null) {
            String preferredKey = preferRectangularImage ? "imageMobile" : "image";
            String fallbackKey = preferRectangularImage ? "image" : "imageMobile";
            String preferredUrl = meaningfulValue(shelfImage.optString(preferredKey, null));
            String fallbackUrl = meaningfulValue(shelfImage.optString(fallbackKey, null));
            if (preferredUrl != null) {
                return preferredUrl;
            }
            if (fallbackUrl != null) {
                return fallbackUrl;
            }
        }

        String thumbnailUrl = meaningfulValue(item.optString("thumbnailUrl", null));
        return thumbnailUrl == null ? item.optString("showImage") : thumbnailUrl;
    }

    private static String normalizeSeriesId(String value) {
        String normalized = meaningfulValue(value);
        // A series id equal to this literal counts as no series id, which also makes the default
        // content type "Media".
        if ("00000000".equals(normalized)) {
            return null;
        }
        return normalized;
    }

    /**
     * Null, blank text or the text "null" in any case give null; org.json's optString can return
     * that text for a JSON null.
     */
    private static String meaningfulValue(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = value.trim();
        if (trimmed.isEmpty() || "null".equalsIgnoreCase(trimmed)) {
            return null;
        }
        return trimmed;
    }
}
