// Stand-in for the JW Player SDK's ProtocolRelativeUrlUtil (not served): gives "//host/path" URLs
// the https scheme.
package com.jwplayer.media.utils;

public class ProtocolRelativeUrlUtil {
    public String resolve(String url) {
        return url != null && url.startsWith("//") ? "https:" + url : url;
    }
}
