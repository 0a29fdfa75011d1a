// Stand-in for Google IMA SDK's AdsManager (not served): the controls the ad glue calls.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void skip();

    void discardAdBreak();

    void destroy();
}
