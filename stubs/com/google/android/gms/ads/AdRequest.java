/*
 * Stand-in for the mobile ads SDK's AdRequest (an ad service is not rebuilt here): the request
 * MainActivity builds for its banner, carrying nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * This Builder has no setters, unlike the SDK's, which takes keywords and extras.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
