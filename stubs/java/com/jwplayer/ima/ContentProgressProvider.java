// Stand-in for the JW Player SDK's ContentProgressProvider (not served): none of its members is
// called by the ad glue.
package com.jwplayer.ima;

public interface ContentProgressProvider {
}
