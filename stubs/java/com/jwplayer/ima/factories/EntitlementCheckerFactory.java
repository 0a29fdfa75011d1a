// Stand-in for the JW Player SDK's EntitlementCheckerFactory (not served): the entitlement checker factory; the ad glue only creates and passes it.
package com.jwplayer.ima.factories;

public class EntitlementCheckerFactory {
}
