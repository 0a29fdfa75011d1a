// Stand-in for the JW Player SDK's PlayEvent (not served): a play event, no members are read.
package com.jwplayer.pub.api.events;

public class PlayEvent {
}
