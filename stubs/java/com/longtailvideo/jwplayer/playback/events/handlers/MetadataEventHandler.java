// Stand-in for the JW Player SDK's MetadataEventHandler: receives a provider's timed metadata
// (the web player implements this).
package com.longtailvideo.jwplayer.playback.events.handlers;

import androidx.media3.common.Metadata;

public interface MetadataEventHandler {

    void onMetadata(String providerId, Metadata metadata);
}
