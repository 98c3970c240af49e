/*
 * Stand-in for the Google Mobile Ads SDK, which this build can't have: the ad callbacks that the
 * app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
