// Stand-in for Google IMA SDK AdError.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {
    public AdError(String message) {
        super(message);
    }
}
