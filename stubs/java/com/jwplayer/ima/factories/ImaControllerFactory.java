// Stand-in for the JW Player SDK's ImaControllerFactory (not served): the IMA controller factory; the ad glue only creates and passes it.
package com.jwplayer.ima.factories;

public class ImaControllerFactory {
}
