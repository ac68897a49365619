/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served version lacks the
 * calls this app makes. It never fills an ad: every load ends in onAdFailedToLoad with "no fill".
 */
package com.google.android.gms.ads;

/** Callbacks of an ad load; all do nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
    public void onAdOpened() {}
    public void onAdClicked() {}
    public void onAdClosed() {}
}
