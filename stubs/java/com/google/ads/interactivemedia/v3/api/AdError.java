// Stand-in for Google IMA SDK's AdError (not served): an exception with a message.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    /**
     * Message only; IMA's AdError constructors also take an error type and code.
     */
    public AdError(String message) {
        super(message);
    }
}
