/*
 * Turns feed JSON objects into ShowItem and MediaItem models, and formats timestamps and durations
 * as display text. Show and episode reading both pull fields through getOptionalString, which
 * tries several alternative key spellings and treats blank or literal "null" text as missing. Both
 * attach streaming links through readPodcastPlatformLinks. Episode dates go through
 * parseTimestampToEpochMillis, whose Long.MIN_VALUE result means "could not parse";
 * formatTimestampForDisplay turns that into an empty string. The class keeps no fields, so calls
 * share no state.
 */
package ca.fennolio.android.amiandroid;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * The private constructor keeps other classes from creating instances with new.
     */
    private Utility(){

    }

    /**
     * List.get throws IndexOutOfBoundsException when i is outside 0..size-1.
     */
    public static ShowItem readShowInfoList(List<JSONObject> reader, int i) throws JSONException {
        JSONObject show = reader.get(i);
        return readShowInfo(show);
    }

    public static ShowItem readShowInfo(JSONObject show) throws JSONException {

        String title = getOptionalString(show, "title", "name");
        String description = sanitizeText(getOptionalString(show, "description"));
        String thumbnailUrl = getOptionalString(show, "imageUrl", "showImage");
        // If every show key (id, showId, slug) is blank, the series id stands in below. For
        // example, a show with only "SeriesID" set gets that value as both its show id and its
        // series id.
        String showId = getOptionalString(show, "id", "showId", "slug");
        String seriesId = getOptionalString(show, "seriesId", "SeriesID", "SeriesId");
        if (showId.isEmpty())
            showId = seriesId;
        String categoryType = getOptionalString(show, "categoryType");

        ShowItem showItem = new ShowItem();
        showItem.setShowTitle(title);
        showItem.setImageUrl(thumbnailUrl);
        showItem.setShowDescription(description);
        showItem.setShowId(showId);
        showItem.setSeriesId(seriesId);
        showItem.setCategoryType(categoryType);
        // optJSONObject gives null when "podcastUrls" is absent or is not an object, and
        // readPodcastPlatformLinks turns that into an empty list.
        showItem.setPodcastPlatformLinks(readPodcastPlatformLinks(show.optJSONObject("podcastUrls")));

        return showItem;
    }

    public static MediaItem readEpisodeInfoExtended(JSONObject episode, String dateFormat) throws JSONException {
        MediaItem showEpisode = new MediaItem();

        return readEpisodeInfoExtended(episode, showEpisode, dateFormat);
    }

    /**
     * Fills a caller-supplied item. Content entries are appended to showEpisode.content rather
     * than replacing it, so an item that already holds content ends up holding both sets. The
     * scalar fields are overwritten.
     */
    public static MediaItem readEpisodeInfoExtended(JSONObject episode, MediaItem showEpisode, String dateFormat) throws JSONException {

        String featureTitle = getOptionalString(episode, "title", "name");
        String thumbnailUrl = getOptionalString(episode, "thumbnailUrl", "imageUrl", "showImage");
        String publicUrl = getOptionalString(episode, "publicUrl", "mediaUrl");
        String description = sanitizeText(getOptionalString(episode, "description"));

        String added = getOptionalString(episode, "added");
        String updated = getOptionalString(episode, "updated");
        String published = getOptionalString(episode, "published");
        // Falls back to the same keys as publicUrl, so the sharing and public URLs are often
        // equal.
        String sharingUrl = getOptionalString(episode, "sharingUrl", "publicUrl", "mediaUrl");

        String season = getOptionalString(episode, "season");
        String episodeNumber = getOptionalString(episode, "episode");
        String id = getOptionalString(episode, "id");
        String inPlayerItemId = getOptionalString(episode, "inPlayerItemId", "inplayerItemId", "inPlayerAssetId", "inplayerAssetId", "inplayerId");


        // Content is optional. If "content" is present but is not an array of objects, a
        // JSONException aborts the whole episode.
        if (episode.has("content")) {
            JSONArray content = episode.getJSONArray("content");
            for (int contentIndex = 0; contentIndex < content.length(); contentIndex++) {
                JSONObject contentJson = content.getJSONObject(contentIndex);

                ContentItem contentItem = new ContentItem();

                if (contentJson.has("downloadUrl"))
                    contentItem.setDownloadUrl(contentJson.getString("downloadUrl"));
                if (contentJson.has("format"))
                    contentItem.setFormat(contentJson.getString("format"));
                if (contentJson.has("contentType"))
                    contentItem.setContentType(contentJson.getString("contentType"));
                if (contentJson.has("width"))
                    contentItem.setWidth(contentJson.getInt("width"));
                if (contentJson.has("height"))
                    contentItem.setHeight(contentJson.getInt("height"));
                if (contentJson.has("duration"))
                    contentItem.setDuration((long) contentJson.getDouble("duration"));

                if (contentJson.has("assetTypes")) {
                    JSONArray assetTypesJSON = contentJson.getJSONArray("assetTypes");
                    for (int assetTypeIndex = 0; assetTypeIndex < assetTypesJSON.length(); assetTypeIndex++) {
                        String assetType = assetTypesJSON.getString(assetTypeIndex);
                        contentItem.addAssetType(assetType);
                    }
                }

                if (contentJson.has("releases")) {

                    JSONArray releasesJson = contentJson.getJSONArray("releases");

                    for (int releaseIndex = 0; releaseIndex < releasesJson.length(); releaseIndex++) {

                        JSONObject releaseJson = releasesJson.getJSONObject(releaseIndex);
                        ContentRelease releaseItem = new ContentRelease();
                        // Unlike the content fields, a release must have id, delivery and url. A
                        // missing one makes getString throw, and no MediaItem is returned.
                        releaseItem.id = releaseJson.getString("id");
                        releaseItem.delivery = releaseJson.getString("delivery");
                        releaseItem.url = releaseJson.getString("url");
                        contentItem.addRelease(releaseItem);
                    }
                }
                showEpisode.content.add(contentItem);
            }
        }

        showEpisode.setEpisodeTitle(featureTitle);
        showEpisode.setSharingUrl(sharingUrl);
        showEpisode.setImageUrl(thumbnailUrl);
        showEpisode.setEpisodeDescription(description);
        showEpisode.setPublicUrl(publicUrl);

        showEpisode.setEpisode(episodeNumber);
        showEpisode.setSeason(season);
        showEpisode.setSharingUrl(sharingUrl);
        showEpisode.setId(id);
        showEpisode.setInPlayerItemId(inPlayerItemId);
        showEpisode.setCategoryType(getOptionalString(episode, "categoryType"));
        showEpisode.setAddedTimestamp(added);
        showEpisode.setUpdatedTimestamp(updated);
        showEpisode.setPublishedTimestamp(published);
        showEpisode.setPodcastPlatformLinks(readPodcastPlatformLinks(episode.optJSONObject("podcastUrls")));

        showEpisode.setSeriesId(getOptionalString(episode, "seriesId"));
        showEpisode.setSeriesName(getOptionalString(episode, "seriesName"));
        showEpisode.setShowImageUrl(getOptionalString(episode, "showImage"));

        // Published wins, then added, then updated. The first non-blank value is chosen even if it
        // cannot be parsed, and in that case the display date is empty rather than falling back to
        // the next timestamp.
        String displayTimestamp = firstReadableValue(published, added, updated);
        showEpisode.setAdded(formatTimestampForDisplay(displayTimestamp, dateFormat));

        return showEpisode;
    }

    /**
     * Links come out in a fixed order: Apple Podcasts, Spotify, TuneIn, YouTube. Platforms that
     * are absent or not web URLs are skipped, so the list may hold zero to four entries.
     */
    public static ArrayList<PodcastPlatformLink> readPodcastPlatformLinks(JSONObject podcastUrlsJson) {
        ArrayList<PodcastPlatformLink> links = new ArrayList<>();
        if (podcastUrlsJson == null) {
            return links;
        }

        addPodcastLink(links, podcastUrlsJson, "Apple Podcasts", "applePodcasts", "applePodcast");
        addPodcastLink(links, podcastUrlsJson, "Spotify", "spotify");
        addPodcastLink(links, podcastUrlsJson, "TuneIn", "tuneIn", "tunein");
        addPodcastLink(links, podcastUrlsJson, "YouTube", "youtube", "youTube");

        return links;
    }

    private static void addPodcastLink(List<PodcastPlatformLink> links, JSONObject podcastUrlsJson, String title, String... keys) {
        String url = getOptionalString(podcastUrlsJson, keys);
        // Only absolute http or https URLs are kept. A value without one of those prefixes is
        // dropped silently.
        if (!url.isEmpty() && (url.startsWith("http://") || url.startsWith("https://"))) {
            links.add(new PodcastPlatformLink(title, url));
        }
    }

    /**
     * Tries the keys in order and returns the first usable value untrimmed. Missing keys yield ""
     * through optString's fallback. Whitespace-only values and the text "null" in any case are
     * skipped. For example, with keys ("title", "name"), a title of "  " and a name of "Foo" give
     * "Foo". If no key qualifies, the result is "", never null.
     */
    public static String getOptionalString(JSONObject object, String... keys) {
        for (String key : keys) {
            String value = object.optString(key, "");
            if (value == null || value.trim().length() == 0 || "null".equalsIgnoreCase(value)) {
                continue;
            }
            return value;
        }
        return "";
    }

    public static MediaItem readEpisodeInfo(List<JSONObject> reader, int i, String dateFormat) throws JSONException {
        JSONObject episode = reader.get(i);
        return readEpisodeInfoExtended(episode, dateFormat);
    }

    /**
     * Html.fromHtml strips tags and decodes entities, and non-breaking spaces become plain spaces.
     * For example, "<p>Hi&nbsp;there</p>" becomes "Hi there" once the trailing paragraph newlines
     * are trimmed. FROM_HTML_MODE_LEGACY needs API level 24 or later.
     */
    private static String sanitizeText(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }

        Spanned spanned = Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY);
        return spanned.toString().replace('\u00A0', ' ').trim();
    }

    /**
     * Unlike getOptionalString, this returns the trimmed value and treats " null " as missing.
     */
    private static String firstReadableValue(String... values) {
        for (String value : values) {
            if (value != null && value.trim().length() > 0 && !"null".equalsIgnoreCase(value.trim())) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * Tries each pattern in turn and returns the first successful parse as epoch milliseconds.
     * Null, blank or unmatched input gives the Long.MIN_VALUE sentinel.
     */
    public static long parseTimestampToEpochMillis(String timestamp) {
        if (timestamp == null || timestamp.trim().isEmpty()) {
            return Long.MIN_VALUE;
        }

        String[] patterns = new String[]{
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "yyyy-MM-dd'T'HH:mm:ss'Z'"
        };

        for (String pattern : patterns) {
            try {
                // A new formatter is built on each attempt because SimpleDateFormat keeps mutable
                // parse state. Locale.US keeps digit parsing independent of the device locale.
                SimpleDateFormat fmtIn = new SimpleDateFormat(pattern, Locale.US);
                // parse(String) reads from the start of the text and does not require the whole
                // string to be consumed. A ParseException moves on to the next pattern.
                Date parsedDate = fmtIn.parse(timestamp);
                if (parsedDate != null) {
                    return parsedDate.getTime();
                }
            } catch (Exception ignored) {
            }
        }

        return Long.MIN_VALUE;
    }

    /**
     * An invalid dateFormat pattern makes the SimpleDateFormat constructor throw. That is caught
     * and logged, and an empty string is returned.
     */
    public static String formatTimestampForDisplay(String timestamp, String dateFormat) {
        long millis = parseTimestampToEpochMillis(timestamp);
        if (millis == Long.MIN_VALUE) {
            return "";
        }

        try {
            // Uses the device locale, so month and day names follow the user's language.
            SimpleDateFormat fmtOut = new SimpleDateFormat(dateFormat, Locale.getDefault());
            return fmtOut.format(new Date(millis));
        } catch (Exception e) {
            Log.d("ERROR", "formatTimestampForDisplay: " + e.getMessage());
            return "";
        }
    }

    /**
     * Splits seconds into hours, minutes and seconds, with hours uncapped. For example, 3725 gives
     * seconds 5, then 3720/60 = 62 minutes, which is 2 minutes and 1 hour, so the result is "1h. 2
     * min 5".
     */
    public String formatHHMMSS(long secondsCount){
        long seconds = secondsCount % 60;
        secondsCount -= seconds;
        long minutesCount = secondsCount / 60;
        long minutes = minutesCount % 60;
        minutesCount -= minutes;
        long hoursCount = minutesCount / 60;

        return hoursCount + "h. " + minutes + " min " + seconds;
    }

    /**
     * A partial minute counts as a whole one, so 90 gives 30 seconds and rounds to 120, which is
     * "2 min". An input of 0 gives "".
     */
    public static String formatSecondsToHoursMinutes(long secondsCount){
        long seconds = secondsCount % 60;
        secondsCount -= seconds;
        // Rounded up before the split, so 3599 gives "1 hours", not "60 min".
        if (seconds > 0) secondsCount += 60;
        long minutesCount = secondsCount / 60;
        long minutes = minutesCount % 60;
        minutesCount -= minutes;
        long hoursCount = minutesCount / 60;

        String res = "";

        if (hoursCount > 0) res += hoursCount + " hours ";
        if (minutes > 0) res += minutes + " min";

        // trim drops the trailing space left after "hours" when minutes is zero, so 3600 gives "1
        // hours".
        return res.trim();
    }

}
