// Stand-in for the JW Player SDK's ProtocolRelativeUrlUtil: gives "//host/path" URLs a scheme.
package com.jwplayer.core.providers;

public class ProtocolRelativeUrlUtil {

    public String resolve(String url) {
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }
}
