// Stand-in for the JW Player SDK's MediaUrlUtils (not served): media type from a URL, using media3.
package com.longtailvideo.jwplayer.utils.media;

import android.net.Uri;

import androidx.media3.common.util.Util;

import java.util.Locale;

public final class MediaUrlUtils {
    private MediaUrlUtils() {
    }

    /** The file extension of the URL's path, lower case, or "" if it has none. */
    public static String getMediaType(Uri uri) {
        String segment = uri.getLastPathSegment();
        int dot = segment == null ? -1 : segment.lastIndexOf('.');
        return dot < 0 ? "" : segment.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** One of media3's C.CONTENT_TYPE_* values, e.g. 2 for HLS. */
    public static int getStreamType(String mediaType) {
        return Util.inferContentTypeForExtension(mediaType);
    }
}
