/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served version lacks the
 * calls this app makes. It never fills an ad: every load ends in onAdFailedToLoad with "no fill".
 */
package com.google.android.gms.ads;

/** How video ads play. */
public class VideoOptions {
    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
