// Stand-in for the JW Player SDK's MetadataListener: timed metadata of the playing media.
package com.longtailvideo.jwplayer.listeners;

import androidx.media3.common.Metadata;

public interface MetadataListener {

    void onMetadata(Metadata metadata);
}
