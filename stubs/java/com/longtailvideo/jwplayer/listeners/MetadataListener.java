// Stand-in for the JW Player SDK's MetadataListener (not served): receives timed media metadata.
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.Metadata;

public interface MetadataListener {
    void onMetadata(Metadata metadata);
}
