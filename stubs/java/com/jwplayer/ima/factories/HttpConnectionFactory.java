// Stand-in for the JW Player SDK's HttpConnectionFactory (not served): the HTTP connection factory; the ad glue only creates and passes it.
package com.jwplayer.ima.factories;

public class HttpConnectionFactory {
}
