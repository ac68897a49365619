/*
 * Hands plain text to any app that takes ACTION_SEND; NEW_TASK lets a non-activity context, such
 * as the application context, start it.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.content.Intent;

/**
 * Sharing helpers of the reading screens.
 */
public class ContentUtil {

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
