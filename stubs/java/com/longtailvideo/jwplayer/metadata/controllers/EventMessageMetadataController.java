// Stand-in for the JW Player SDK's EventMessageMetadataController: receives a provider's emsg
// event messages (the web player implements this).
package com.longtailvideo.jwplayer.metadata.controllers;

import androidx.media3.extractor.metadata.emsg.EventMessage;

public interface EventMessageMetadataController {

    void onEventMessage(String providerId, EventMessage eventMessage);
}
