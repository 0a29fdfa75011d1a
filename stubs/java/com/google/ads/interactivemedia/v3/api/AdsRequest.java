// Stand-in for Google IMA SDK's AdsRequest (not served): holds the ad tag URL.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private String adTagUrl;

    /**
     * Only ImaSdkFactory can make one here; in the IMA SDK AdsRequest is an interface, also
     * obtained from the factory.
     */
    AdsRequest() {
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }
}
