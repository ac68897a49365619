package com.allevia.quran.common;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Toolbar setup for screens that name their title by string resource; the toolbar itself is the
 * reading screens' one.
 */
public class ActivityUtils {

    public static void setupToolbar(AppCompatActivity activity, int titleRes) {
        com.allevia.quran.reading.activity.ActivityUtils.setupToolbar(activity, activity.getString(titleRes));
    }
}
