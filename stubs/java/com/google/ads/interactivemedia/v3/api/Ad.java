// Stand-in for Google IMA SDK's Ad (not served): the members the ad glue calls.
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    String getAdId();

    String getTitle();

    double getDuration();

    AdPodInfo getAdPodInfo();
}
