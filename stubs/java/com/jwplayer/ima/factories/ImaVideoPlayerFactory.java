// Stand-in for the JW Player SDK's ImaVideoPlayerFactory (not served): the IMA video player factory; the ad glue only creates and passes it.
package com.jwplayer.ima.factories;

public class ImaVideoPlayerFactory {
}
