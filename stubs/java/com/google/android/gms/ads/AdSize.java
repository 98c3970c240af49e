/*
 * Stand-in for the Google Mobile Ads SDK, which this build can't have: the banner's size, which
 * the blank AdView does not use.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
