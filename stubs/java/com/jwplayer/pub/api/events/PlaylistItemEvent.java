// Stand-in for the JW Player SDK's PlaylistItemEvent (not served): a playlist item event, no
// members are read by the ad glue.
package com.jwplayer.pub.api.events;

public class PlaylistItemEvent {
}
