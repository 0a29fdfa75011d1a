/*
 * Reads continue-watching records from a features JSON object and picks the one to resume.
 * parseList finds the record array and turns each record into an entry through parseItem, which
 * tries many alternative key names for media id, position, duration and update time. It then sorts
 * the entries newest first. firstMeaningfulEntry returns the first sorted entry whose progress
 * lies strictly between the two fraction bounds. Progress is derived from position and duration on
 * each call, not stored.
 */
package ca.fennolio.android.amiandroid;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class JwpContinueWatchingEntry {

    /**
     * Both bounds are exclusive: with a 600 s duration, 30 s gives 0.05 and 570 s gives 0.95, and
     * both are rejected; only positions strictly between them pass.
     */
    private static final double MIN_PROGRESS_FRACTION = 0.05d;
    private static final double MAX_PROGRESS_FRACTION = 0.95d;

    private final String mediaId;
    private final double positionSeconds;
    private final Double durationSeconds;
    /**
     * Long.MIN_VALUE when no timestamp could be parsed, which places such entries after every
     * dated one in the sort.
     */
    private final long updatedAtEpochMillis;
    /**
     * Index of the record in the source array, used to keep source order among equal timestamps.
     */
    private final int listIndex;

    public JwpContinueWatchingEntry(String mediaId,
                                    double positionSeconds,
                                    Double durationSeconds,
                                    long updatedAtEpochMillis,
                                    int listIndex) {
        this.mediaId = mediaId;
        // Negative positions are clamped to zero, while the duration is kept as given and may be
        // null or not positive.
        this.positionSeconds = Math.max(positionSeconds, 0d);
        this.durationSeconds = durationSeconds;
        this.updatedAtEpochMillis = updatedAtEpochMillis;
        this.listIndex = listIndex;
    }

    public String getMediaId() {
        return mediaId;
    }

    public double getPositionSeconds() {
        return positionSeconds;
    }

    public Double getDurationSeconds() {
        return durationSeconds;
    }

    public long getUpdatedAtEpochMillis() {
        return updatedAtEpochMillis;
    }

    public int getListIndex() {
        return listIndex;
    }

    /**
     * Position over duration, clamped to 0..1, so 900 s of a 600 s video gives 1.0.
     */
    public Double getProgressFraction() {
        if (durationSeconds == null || durationSeconds <= 0d) {
            return null;
        }

        double raw = positionSeconds / durationSeconds;
        return Math.min(Math.max(raw, 0d), 1d);
    }

    public boolean hasMeaningfulProgress() {
        Double progressFraction = getProgressFraction();
        if (progressFraction == null) {
            return false;
        }
        return progressFraction > MIN_PROGRESS_FRACTION && progressFraction < MAX_PROGRESS_FRACTION;
    }

    public int getProgressPercent() {
        Double progressFraction = getProgressFraction();
        if (progressFraction == null) {
            return 0;
        }
        // 0.456 gives 46; an unknown duration gives 0 rather than null.
        return (int) Math.round(progressFraction * 100d);
    }

    public static List<JwpContinueWatchingEntry> parseList(JSONObject features) {
        // The list may be a plain array or an object that wraps one. A missing or unrecognized
        // value gives an immutable empty list; otherwise the result is a new mutable list.
        JSONArray array = extractItems(features == null ? null : features.opt("continueWatchingList"));
        if (array == null) {
            return Collections.emptyList();
        }

        List<JwpContinueWatchingEntry> entries = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JwpContinueWatchingEntry entry = parseItem(array.optJSONObject(i), i);
            if (entry != null) {
                entries.add(entry);
            }
        }

        // Sorts by update time descending, and equal times, including all undated entries, keep
        // array order. For example, times 100, 300 and undated sort as 300, 100, undated.
        Collections.sort(entries, new Comparator<JwpContinueWatchingEntry>() {
            @Override
            public int compare(JwpContinueWatchingEntry left, JwpContinueWatchingEntry right) {
                if (left.updatedAtEpochMillis != right.updatedAtEpochMillis) {
                    return Long.compare(right.updatedAtEpochMillis, left.updatedAtEpochMillis);
                }
                return Integer.compare(left.listIndex, right.listIndex);
            }
        });

        return entries;
    }

    public static JwpContinueWatchingEntry firstMeaningfulEntry(JSONObject features) {
        for (JwpContinueWatchingEntry entry : parseList(features)) {
            // Entries without a usable duration have no fraction and are therefore never chosen
            // here.
            if (entry.hasMeaningfulProgress() && !isEmpty(entry.getMediaId())) {
                return entry;
            }
        }
        return null;
    }

    private static JSONArray extractItems(Object source) {
        if (source instanceof JSONArray) {
            return (JSONArray) source;
        }
        if (source instanceof JSONObject) {
            JSONObject sourceObject = (JSONObject) source;
            // Keys are tried in this order and the first array found wins, even if a later key
            // also holds one.
            String[] nestedArrayKeys = {"items", "data", "results", "list"};
            for (String nestedArrayKey : nestedArrayKeys) {
                JSONArray nestedArray = sourceObject.optJSONArray(nestedArrayKey);
                if (nestedArray != null) {
                    return nestedArray;
                }
            }
        }
        return null;
    }

    private static JwpContinueWatchingEntry parseItem(JSONObject item, int listIndex) {
        if (item == null) {
            return null;
        }

        // Top-level keys win over those in a nested "media" object. For a missing object,
        // readNestedString gives "" rather than null, so firstNonEmptyString simply skips it.
        String mediaId = firstNonEmptyString(
                Utility.getOptionalString(item, "mediaId", "media_id", "mediaid", "id"),
                readNestedString(item.optJSONObject("media"), "mediaId", "media_id", "mediaid", "id")
        );

        // Records with no id or id "0" are dropped, which leaves gaps in the listIndex values of
        // the kept entries.
        if (isEmpty(mediaId) || "0".equals(mediaId)) {
            return null;
        }

        Double positionSeconds = firstDouble(
                readOptionalDouble(item,
                        "position",
                        "positionSeconds",
                        "progressSeconds",
                        "playhead",
                        "offset",
                        "lastPosition",
                        "last_position"),
                readNestedDouble(item.optJSONObject("progress"),
                        "position",
                        "positionSeconds",
                        "seconds",
                        "playhead"),
                readNestedDouble(item.optJSONObject("resume"),
                        "position",
                        "positionSeconds",
                        "seconds",
                        "playhead")
        );

        // A record with no readable position is kept at position 0, which gives a fraction of 0,
        // so it is never meaningful.
        if (positionSeconds == null) {
            positionSeconds = 0d;
        }

        Double durationSeconds = firstDouble(
                readOptionalDouble(item,
                        "duration",
                        "durationSeconds",
                        "totalDuration",
                        "videoDuration",
                        "length"),
                readNestedDouble(item.optJSONObject("progress"),
                        "duration",
                        "durationSeconds",
                        "totalDuration"),
                readNestedDouble(item.optJSONObject("resume"),
                        "duration",
                        "durationSeconds",
                        "totalDuration")
        );

        // Only a single string reaches firstTimestampMillis here, so its loop has exactly one
        // value to try.
        long updatedAtEpochMillis = firstTimestampMillis(
                readOptionalString(item,
                        "updatedAt",
                        "updated_at",
                        "updated",
                        "lastWatchedAt",
                        "last_watched_at",
                        "createdAt",
                        "created_at")
        );

        return new JwpContinueWatchingEntry(mediaId, positionSeconds, durationSeconds, updatedAtEpochMillis, listIndex);
    }

    private static String readNestedString(JSONObject object, String... keys) {
        if (object == null) {
            return "";
        }
        return Utility.getOptionalString(object, keys);
    }

    private static String readOptionalString(JSONObject object, String... keys) {
        if (object == null) {
            return "";
        }
        return Utility.getOptionalString(object, keys);
    }

    private static Double readNestedDouble(JSONObject object, String... keys) {
        if (object == null) {
            return null;
        }
        return readOptionalDouble(object, keys);
    }

    /**
     * Keys are tried in order and the first value parseDouble accepts wins, so an unparsable
     * "position" string lets "positionSeconds" be used.
     */
    private static Double readOptionalDouble(JSONObject object, String... keys) {
        if (object == null) {
            return null;
        }
        for (String key : keys) {
            Object value = object.opt(key);
            Double parsed = parseDouble(value);
            if (parsed != null) {
                return parsed;
            }
        }
        return null;
    }

    private static Double firstDouble(Double... values) {
        for (Double value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static String firstNonEmptyString(String... values) {
        for (String value : values) {
            // The text "null" counts as empty, and accepted values are returned trimmed.
            if (!isEmpty(value) && !"null".equalsIgnoreCase(value.trim())) {
                return value.trim();
            }
        }
        return "";
    }

    /**
     * Accepts JSON numbers and numeric strings such as " 12.5 ". JSONObject.NULL, blank text,
     * "null" and any other type give null.
     */
    private static Double parseDouble(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            String raw = ((String) value).trim();
            if (raw.isEmpty() || "null".equalsIgnoreCase(raw)) {
                return null;
            }
            try {
                return Double.parseDouble(raw);
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    private static long firstTimestampMillis(String... values) {
        for (String value : values) {
            long parsed = parseTimestampMillis(value);
            if (parsed != Long.MIN_VALUE) {
                return parsed;
            }
        }
        return Long.MIN_VALUE;
    }

    private static long parseTimestampMillis(String raw) {
        if (isEmpty(raw)) {
            return Long.MIN_VALUE;
        }

        String trimmed = raw.trim();
        try {
            double numeric = Double.parseDouble(trimmed);
            // Values above 10^12 are taken as milliseconds and smaller ones as seconds: 1500000000
            // becomes 1500000000000, while 1500000000000 is kept. Fractional milliseconds are
            // truncated.
            if (numeric > 1_000_000_000_000d) {
                return (long) numeric;
            }
            return (long) (numeric * 1000d);
        } catch (NumberFormatException ignored) {
            // On continue en essayant d'autres formats.
        }

        // Non-numeric text goes to Utility's parser first. After that comes a "yyyy-MM-dd
        // HH:mm:ss" pattern, read in the default time zone with a formatter created per call.
        long parsedIso = Utility.parseTimestampToEpochMillis(trimmed);
        if (parsedIso != Long.MIN_VALUE) {
            return parsedIso;
        }

        try {
            SimpleDateFormat fallbackFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date parsedDate = fallbackFormat.parse(trimmed);
            if (parsedDate != null) {
                return parsedDate.getTime();
            }
        } catch (Exception ignored) {
        }

        // Long.MIN_VALUE marks an unparsed value, so firstTimestampMillis skips it and the sort
        // treats it as the oldest time.
        return Long.MIN_VALUE;
    }

    /**
     * Does not trim, so " " counts as non-empty here.
     */
    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
