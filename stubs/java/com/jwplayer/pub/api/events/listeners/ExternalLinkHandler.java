// Stand-in for the JW Player SDK's ExternalLinkHandler: opens a link that leaves the player.
package com.jwplayer.pub.api.events.listeners;

public interface ExternalLinkHandler {

    void openWindow(String url);
}
