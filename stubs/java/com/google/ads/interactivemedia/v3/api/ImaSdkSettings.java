// Stand-in for Google IMA SDK's ImaSdkSettings (not served): holds the UI language.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
    private String language;

    ImaSdkSettings() {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
