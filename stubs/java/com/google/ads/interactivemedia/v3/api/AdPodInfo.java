// Stand-in for Google IMA SDK's AdPodInfo (not served): the members the ad glue calls.
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    /** Seconds into the content; 0 for a pre-roll, -1 for a post-roll. */
    double getTimeOffset();
}
