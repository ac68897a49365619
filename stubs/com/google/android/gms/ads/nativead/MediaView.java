/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served version lacks the
 * calls this app makes. It never fills an ad: every load ends in onAdFailedToLoad with "no fill".
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

/** Shows a native ad's media. */
public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent mediaContent) {
    }

}
