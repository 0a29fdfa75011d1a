// Stand-in for the JW Player SDK's CanPlayAdsListener (not served): told the entitlement result.
package com.jwplayer.ima;

public interface CanPlayAdsListener {
    void onEntitlementChecked(boolean canPlayAds);
}
