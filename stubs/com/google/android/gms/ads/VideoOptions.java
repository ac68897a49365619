/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served version lacks the
 * calls this app makes. It never fills an ad: every load ends in onAdFailedToLoad with "no fill".
 */
package com.google.android.gms.ads;

/** How video ads play. */
public class VideoOptions {
    private final boolean startMuted;

    private VideoOptions(boolean startMuted) {
        this.startMuted = startMuted;
    }

    public boolean getStartMuted() {
        return startMuted;
    }

    public static class Builder {
        private boolean startMuted = true;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions(startMuted);
        }
    }
}
