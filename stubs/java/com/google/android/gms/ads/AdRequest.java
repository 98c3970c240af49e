/*
 * Stand-in for the Google Mobile Ads SDK, which this build can't have: an ad request that carries
 * nothing. See InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
