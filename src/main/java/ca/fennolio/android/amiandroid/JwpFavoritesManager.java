/*
 * Stores one account's media and series favorite IDs, plus cached media and show metadata, as JSON
 * strings in a private SharedPreferences file. The setters and the sync method write the ID sets
 * as JSON arrays, together with the owning account ID. The getters parse those arrays back into
 * insertion-ordered sets and return an empty set when data is missing or unreadable. The public
 * parse methods turn loosely shaped server payloads into ID sets using recursive collectors that
 * accept arrays, objects, numbers, JSON held inside strings and comma lists; every ID passes
 * through addNormalizedId. Writes use apply(), so a change is visible in memory at once and
 * reaches disk in the background.
 */
package ca.fennolio.android.amiandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JwpFavoritesManager {
    private static final String PREFS_NAME = "JWP_FAVORITES";
    private static final String KEY_OWNER_ACCOUNT_ID = "OWNER_ACCOUNT_ID";
    private static final String KEY_MEDIA_FAVORITES = "MEDIA_FAVORITES";
    private static final String KEY_SERIES_FAVORITES = "SERIES_FAVORITES";
    private static final String KEY_MEDIA_CACHE = "MEDIA_CACHE";
    private static final String KEY_SHOW_CACHE = "SHOW_CACHE";

    /**
     * A single preferences instance serves every read and write; each write replaces the whole
     * string stored under a key rather than patching it.
     */
    private final SharedPreferences preferences;

    public JwpFavoritesManager(@NonNull Context context) {
        this.preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns an empty string when no account is stored or after clearActiveAccount. The favorite
     * getters below never consult this value.
     */
    public String getOwnerAccountId() {
        return preferences.getString(KEY_OWNER_ACCOUNT_ID, "");
    }

    @NonNull
    public Set<String> getMediaFavorites() {
        return readIdSet(KEY_MEDIA_FAVORITES);
    }

    @NonNull
    public Set<String> getSeriesFavorites() {
        return readIdSet(KEY_SERIES_FAVORITES);
    }

    /**
     * A null or empty ID returns false without reading preferences; otherwise the stored JSON is
     * re-parsed on each call.
     */
    public boolean isMediaFavorite(@Nullable String mediaId) {
        return !TextUtils.isEmpty(mediaId) && getMediaFavorites().contains(mediaId);
    }

    public boolean isSeriesFavorite(@Nullable String seriesId) {
        return !TextUtils.isEmpty(seriesId) && getSeriesFavorites().contains(seriesId);
    }

    /**
     * An empty account ID is ignored silently. The owner ID and the set go into one editor so they
     * commit together, while the stored series set is left as is, even if it belonged to a
     * previous owner.
     */
    public void setMediaFavorites(@Nullable String accountId, @NonNull Set<String> mediaFavorites) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        preferences.edit()
                .putString(KEY_OWNER_ACCOUNT_ID, accountId)
                .putString(KEY_MEDIA_FAVORITES, toJsonArrayString(mediaFavorites))
                .apply();
    }

    /**
     * Mirrors setMediaFavorites: an empty account ID skips the write, and the stored media set is
     * left untouched.
     */
    public void setSeriesFavorites(@Nullable String accountId, @NonNull Set<String> seriesFavorites) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        preferences.edit()
                .putString(KEY_OWNER_ACCOUNT_ID, accountId)
                .putString(KEY_SERIES_FAVORITES, toJsonArrayString(seriesFavorites))
                .apply();
    }

    /**
     * Removes the owner and both favorite sets in one commit, but leaves the media and show caches
     * in place.
     */
    public void clearActiveAccount() {
        preferences.edit()
                .remove(KEY_OWNER_ACCOUNT_ID)
                .remove(KEY_MEDIA_FAVORITES)
                .remove(KEY_SERIES_FAVORITES)
                .apply();
    }

    /**
     * The remote sets replace the stored ones wholesale rather than merging, and a null set is
     * stored as empty instead of being kept. Copying into new LinkedHashSets keeps the caller's
     * order and detaches the stored data from the caller's sets.
     */
    public void syncAuthenticatedFavorites(@Nullable String accountId,
                                           @Nullable Set<String> remoteMediaFavorites,
                                           @Nullable Set<String> remoteSeriesFavorites) {
        if (TextUtils.isEmpty(accountId)) {
            return;
        }

        Set<String> reconciledSeriesFavorites = new LinkedHashSet<>();
        if (remoteSeriesFavorites != null) {
            reconciledSeriesFavorites.addAll(remoteSeriesFavorites);
        }

        Set<String> reconciledMediaFavorites = new LinkedHashSet<>();
        if (remoteMediaFavorites != null) {
            reconciledMediaFavorites.addAll(remoteMediaFavorites);
        }

        preferences.edit()
                .putString(KEY_OWNER_ACCOUNT_ID, accountId)
                .putString(KEY_MEDIA_FAVORITES, toJsonArrayString(reconciledMediaFavorites))
                .putString(KEY_SERIES_FAVORITES, toJsonArrayString(reconciledSeriesFavorites))
                .apply();
    }

    /**
     * Read-modify-write of the whole cache object keyed by media ID, so caching the same ID again
     * overwrites its previous entry. No entries are removed here.
     */
    public void cacheMediaItem(@Nullable MediaItem mediaItem) {
        if (mediaItem == null || TextUtils.isEmpty(mediaItem.getId())) {
            return;
        }

        JSONObject cache = readJsonObject(KEY_MEDIA_CACHE);

        try {
            JSONObject item = new JSONObject();
            item.put("id", mediaItem.getId());
            item.put("title", mediaItem.getEpisodeTitle());
            item.put("description", mediaItem.getEpisodeDescription());
            item.put("imageUrl", mediaItem.getImageUrl());
            item.put("showImageUrl", mediaItem.getShowImageUrl());
            item.put("seriesId", mediaItem.getSeriesId());
            item.put("seriesName", mediaItem.getSeriesName());
            item.put("sharingUrl", mediaItem.getSharingUrl());
            cache.put(mediaItem.getId(), item);
        } catch (JSONException ignored) {
        }

        // Runs even when building the entry failed, in which case the cache is rewritten with its
        // earlier entries unchanged.
        preferences.edit().putString(KEY_MEDIA_CACHE, cache.toString()).apply();
    }

    /**
     * The entry is keyed and stored as "seriesId" under the caller's stableSeriesId, while the
     * item's own series ID is kept separately as "favoriteSeriesId", because the two may differ.
     */
    public void cacheShowItem(@Nullable String stableSeriesId, @Nullable ShowItem showItem) {
        if (showItem == null || TextUtils.isEmpty(stableSeriesId)) {
            return;
        }

        JSONObject cache = readJsonObject(KEY_SHOW_CACHE);

        try {
            JSONObject item = new JSONObject();
            item.put("seriesId", stableSeriesId);
            item.put("showId", showItem.getShowId());
            item.put("favoriteSeriesId", showItem.getSeriesId());
            item.put("title", showItem.getShowTitle());
            // Going through getShowDescription means the stored text is never null and has
            // "&nbsp;" entities removed.
            item.put("description", showItem.getShowDescription());
            item.put("imageUrl", showItem.getImageUrl());
            cache.put(stableSeriesId, item);
        } catch (JSONException ignored) {
        }

        preferences.edit().putString(KEY_SHOW_CACHE, cache.toString()).apply();
    }

    /**
     * Only accountJson.metadata.seriesFavorites is examined. For example, a value of
     * "[\"s1\",\"s2\"]" stored as a string is parsed as an array and yields {s1, s2}, and "s1, s2"
     * is split on the comma and yields the same.
     */
    @NonNull
    public Set<String> parseSeriesFavorites(@Nullable JSONObject accountJson) {
        Set<String> seriesFavorites = new LinkedHashSet<>();

        if (accountJson == null) {
            return seriesFavorites;
        }

        JSONObject metadata = accountJson.optJSONObject("metadata");
        if (metadata == null) {
            return seriesFavorites;
        }

        Object rawSeriesFavorites = metadata.opt("seriesFavorites");
        collectSeriesFavoriteIds(rawSeriesFavorites, seriesFavorites);
        return seriesFavorites;
    }

    /**
     * Example: the body {"data":[{"media_id":"m1"},"x,y"]} parses as an object. "data" is walked
     * as an array, the object entry contributes its media_id m1, and the string entry is split
     * into x and y, giving {m1, x, y}. A non-JSON body "a, b" fails to parse and becomes {a, b}.
     */
    @NonNull
    public Set<String> parseMediaFavoritesResponse(@Nullable String responseBody) {
        Set<String> mediaFavorites = new LinkedHashSet<>();

        if (TextUtils.isEmpty(responseBody)) {
            return mediaFavorites;
        }

        String trimmed = responseBody.trim();

        try {
            // A body starting with "[" is parsed as an array; anything else is attempted as an
            // object.
            if (trimmed.startsWith("[")) {
                collectMediaFavoriteIds(new JSONArray(trimmed), mediaFavorites);
                return mediaFavorites;
            }

            JSONObject root = new JSONObject(trimmed);
            collectMediaFavoriteIds(root, mediaFavorites);
        } catch (JSONException ignored) {
            // Not valid JSON; treat the body as a comma-separated list of IDs.
            collectIdsFromCommaDelimitedString(trimmed, mediaFavorites);
        }

        return mediaFavorites;
    }

    /**
     * The stored array may hold strings, numbers or objects whose ID sits under one of the listed
     * keys. Unreadable JSON fails in the JSONArray constructor before anything is added, so the
     * result is then empty.
     */
    @NonNull
    private Set<String> readIdSet(@NonNull String key) {
        Set<String> ids = new LinkedHashSet<>();
        String rawJson = preferences.getString(key, "[]");

        try {
            collectIdsFromJsonArray(new JSONArray(rawJson), ids, "seriesId", "mediaId", "media_id", "id");
        } catch (JSONException ignored) {
        }

        return ids;
    }

    /**
     * A missing or unparseable cache yields a new empty object, so the next cache write discards
     * the corrupt contents.
     */
    @NonNull
    private JSONObject readJsonObject(@NonNull String key) {
        String rawJson = preferences.getString(key, "{}");
        try {
            return new JSONObject(rawJson);
        } catch (JSONException ignored) {
            return new JSONObject();
        }
    }

    /**
     * Entries that are not strings, numbers or objects, such as nested arrays, booleans or JSON
     * null, are skipped.
     */
    private void collectIdsFromJsonArray(@NonNull JSONArray jsonArray,
                                         @NonNull Set<String> destination,
                                         @NonNull String... objectIdKeys) {
        for (int i = 0; i < jsonArray.length(); i++) {
            Object entry = jsonArray.opt(i);
            if (entry instanceof String) {
                addNormalizedId(destination, (String) entry);
            } else if (entry instanceof Number) {
                addNormalizedId(destination, String.valueOf(entry));
            } else if (entry instanceof JSONObject) {
                String value = Utility.getOptionalString((JSONObject) entry, objectIdKeys);
                addNormalizedId(destination, value);
            }
        }
    }

    /**
     * Accepts any shape: arrays are walked, and objects add their own series ID and then descend
     * into seriesFavorites, favorites, items and data. Numbers become decimal strings. Strings are
     * parsed as JSON when they start with "[" or "{" and are otherwise split on commas.
     */
    private void collectSeriesFavoriteIds(@Nullable Object rawValue, @NonNull Set<String> destination) {
        if (rawValue instanceof JSONArray) {
            JSONArray array = (JSONArray) rawValue;
            for (int i = 0; i < array.length(); i++) {
                Object entry = array.opt(i);
                if (entry instanceof JSONObject) {
                    JSONObject objectEntry = (JSONObject) entry;
                    addNormalizedId(destination, Utility.getOptionalString(objectEntry, "seriesId", "series_id", "id"));
                    collectSeriesFavoriteIds(objectEntry.opt("seriesFavorites"), destination);
                    collectSeriesFavoriteIds(objectEntry.opt("favorites"), destination);
                    collectSeriesFavoriteIds(objectEntry.opt("items"), destination);
                    collectSeriesFavoriteIds(objectEntry.opt("data"), destination);
                } else if (entry instanceof JSONArray) {
                    // Nested arrays are flattened into the same destination set.
                    collectSeriesFavoriteIds(entry, destination);
                } else if (entry instanceof Number) {
                    addNormalizedId(destination, String.valueOf(entry));
                } else if (entry instanceof String) {
                    // String entries are re-examined as raw values, so a JSON-encoded or
                    // comma-separated string inside an array is expanded as well.
                    collectSeriesFavoriteIds((String) entry, destination);
                }
            }
            return;
        }

        if (rawValue instanceof JSONObject) {
            JSONObject object = (JSONObject) rawValue;
            addNormalizedId(destination, Utility.getOptionalString(object, "seriesId", "series_id", "id"));
            collectSeriesFavoriteIds(object.opt("seriesFavorites"), destination);
            collectSeriesFavoriteIds(object.opt("favorites"), destination);
            collectSeriesFavoriteIds(object.opt("items"), destination);
            collectSeriesFavoriteIds(object.opt("data"), destination);
            return;
        }

        if (rawValue instanceof Number) {
            addNormalizedId(destination, String.valueOf(rawValue));
            return;
        }

        if (!(rawValue instanceof String)) {
            return;
        }

        String rawString = ((String) rawValue).trim();
        if (rawString.isEmpty()) {
            return;
        }

        // If parsing fails, control falls through to the comma split, so a malformed "[a" is
        // stored as the literal ID "[a".
        if (rawString.startsWith("[")) {
            try {
                collectSeriesFavoriteIds(new JSONArray(rawString), destination);
                return;
            } catch (JSONException ignored) {
            }
        } else if (rawString.startsWith("{")) {
            try {
                collectSeriesFavoriteIds(new JSONObject(rawString), destination);
                return;
            } catch (JSONException ignored) {
            }
        }

        collectIdsFromCommaDelimitedString(rawString, destination);
    }

    /**
     * Same walk as collectSeriesFavoriteIds with wider key lists. An object adds the value
     * Utility.getOptionalString finds among the eight media ID keys, then recurses into thirteen
     * wrapper keys. A wrapper carrying its own id field therefore contributes that id alongside
     * its nested IDs.
     */
    private void collectMediaFavoriteIds(@Nullable Object rawValue, @NonNull Set<String> destination) {
        if (rawValue instanceof JSONArray) {
            JSONArray array = (JSONArray) rawValue;
            for (int i = 0; i < array.length(); i++) {
                Object entry = array.opt(i);
                if (entry instanceof JSONObject || entry instanceof JSONArray) {
                    collectMediaFavoriteIds(entry, destination);
                } else if (entry instanceof Number) {
                    addNormalizedId(destination, String.valueOf(entry));
                } else if (entry instanceof String) {
                    collectMediaFavoriteIds((String) entry, destination);
                }
            }
            return;
        }

        if (rawValue instanceof JSONObject) {
            JSONObject object = (JSONObject) rawValue;
            addNormalizedId(destination,
                    Utility.getOptionalString(object,
                            "media_id", "mediaId", "mediaid", "id", "video_id", "videoId", "episode_id", "episodeId"));
            collectMediaFavoriteIds(object.opt("favorites"), destination);
            collectMediaFavoriteIds(object.opt("collection"), destination);
            collectMediaFavoriteIds(object.opt("media"), destination);
            collectMediaFavoriteIds(object.opt("items"), destination);
            collectMediaFavoriteIds(object.opt("data"), destination);
            collectMediaFavoriteIds(object.opt("results"), destination);
            collectMediaFavoriteIds(object.opt("list"), destination);
            collectMediaFavoriteIds(object.opt("playlist"), destination);
            collectMediaFavoriteIds(object.opt("video"), destination);
            collectMediaFavoriteIds(object.opt("episode"), destination);
            collectMediaFavoriteIds(object.opt("content"), destination);
            collectMediaFavoriteIds(object.opt("item"), destination);
            collectMediaFavoriteIds(object.opt("favorite"), destination);
            return;
        }

        if (rawValue instanceof Number) {
            addNormalizedId(destination, String.valueOf(rawValue));
            return;
        }

        if (!(rawValue instanceof String)) {
            return;
        }

        String rawString = ((String) rawValue).trim();
        if (rawString.isEmpty()) {
            return;
        }

        if (rawString.startsWith("[")) {
            try {
                collectMediaFavoriteIds(new JSONArray(rawString), destination);
                return;
            } catch (JSONException ignored) {
            }
        } else if (rawString.startsWith("{")) {
            try {
                collectMediaFavoriteIds(new JSONObject(rawString), destination);
                return;
            } catch (JSONException ignored) {
            }
        }

        collectIdsFromCommaDelimitedString(rawString, destination);
    }

    /**
     * Example: "a,,b " splits into "a", "" and "b ". addNormalizedId drops the empty part and
     * trims the rest, giving a and b. A string with no comma is added as one ID.
     */
    private void collectIdsFromCommaDelimitedString(@NonNull String rawString,
                                                    @NonNull Set<String> destination) {
        if (TextUtils.isEmpty(rawString)) {
            return;
        }

        if (rawString.contains(",")) {
            String[] parts = rawString.split(",");
            for (String part : parts) {
                addNormalizedId(destination, part);
            }
            return;
        }

        addNormalizedId(destination, rawString);
    }

    /**
     * Trims the value and drops empty strings and the literal "null" in any letter case. Because
     * trimming happens before adding, " a" and "a" collapse into one entry of the set.
     */
    private void addNormalizedId(@NonNull Set<String> destination, @Nullable String rawValue) {
        if (destination == null || rawValue == null) {
            return;
        }

        String normalized = rawValue.trim();
        if (normalized.isEmpty() || "null".equalsIgnoreCase(normalized)) {
            return;
        }

        destination.add(normalized);
    }

    /**
     * A null set gives "[]", and null or empty IDs are skipped, so readIdSet reads back exactly
     * the non-empty IDs in iteration order.
     */
    @NonNull
    private String toJsonArrayString(@Nullable Set<String> ids) {
        JSONArray jsonArray = new JSONArray();
        if (ids != null) {
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    jsonArray.put(id);
                }
            }
        }
        return jsonArray.toString();
    }
}
