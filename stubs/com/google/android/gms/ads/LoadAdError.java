/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served version lacks the
 * calls this app makes. It never fills an ad: every load ends in onAdFailedToLoad with "no fill".
 */
package com.google.android.gms.ads;

/** Why an ad did not load. */
public class LoadAdError {
    static LoadAdError noFill() {
        return new LoadAdError();
    }
}
