// Stand-in for the JW Player SDK's ProgressFactory (not served): the ad progress factory; the ad glue only creates and passes it.
package com.jwplayer.ima.factories;

public class ProgressFactory {
}
