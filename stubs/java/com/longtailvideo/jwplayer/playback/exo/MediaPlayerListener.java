// Stand-in for the JW Player SDK's exo MediaPlayerListener: hands a provider's timed metadata on,
// emsg event messages apart, once the metadata controller lets it through.
package com.longtailvideo.jwplayer.playback.exo;

import androidx.media3.common.Metadata;
import androidx.media3.common.text.CueGroup;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import com.jwplayer.api.PlayerImpl;
import com.longtailvideo.jwplayer.listeners.CueListener;
import com.longtailvideo.jwplayer.listeners.MetadataListener;
import com.longtailvideo.jwplayer.metadata.controllers.EventMessageMetadataController;
import com.longtailvideo.jwplayer.metadata.controllers.MetadataCueParsedController;
import com.longtailvideo.jwplayer.playback.EventTracker;
import com.longtailvideo.jwplayer.playback.events.handlers.MetadataEventHandler;
import com.longtailvideo.jwplayer.player.MediaPlayer2;

public class MediaPlayerListener implements MetadataListener, CueListener {
    private final MetadataEventHandler metadataEventHandler;
    private final EventMessageMetadataController eventMessageMetadataController;
    private final String providerId;
    private final MetadataCueParsedController metadataCueParsedController;

    public MediaPlayerListener(MediaPlayer2 mediaPlayer, EventTracker eventTracker, MetadataEventHandler metadataEventHandler, EventMessageMetadataController eventMessageMetadataController, String providerId, PlayerImpl player, MetadataCueParsedController metadataCueParsedController) {
        this.metadataEventHandler = metadataEventHandler;
        this.eventMessageMetadataController = eventMessageMetadataController;
        this.providerId = providerId;
        this.metadataCueParsedController = metadataCueParsedController;
    }

    @Override
    public void onMetadata(Metadata metadata) {
        if (!metadataCueParsedController.shouldReportMetadata()) {
            return;
        }
        for (int i = 0; i < metadata.length(); i++) {
            if (metadata.get(i) instanceof EventMessage) {
                eventMessageMetadataController.onEventMessage(providerId, (EventMessage) metadata.get(i));
            }
        }
        metadataEventHandler.onMetadata(providerId, metadata);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        // Caption text goes out through the provider's own cue listener; nothing to add here.
    }
}
