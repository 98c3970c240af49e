/*
 * Stand-in for the Google Mobile Ads SDK, which this build can't have: an ad request that carries
 * nothing. See InterstitialAd.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /** The banner and the interstitial fill a request only for a unit id of the "ca-app-pub-" form. */
    static boolean isFilled(String adUnitId) {
        return adUnitId != null && adUnitId.startsWith("ca-app-pub-");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
