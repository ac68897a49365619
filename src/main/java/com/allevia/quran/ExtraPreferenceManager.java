/*
 * Keeps one boolean flag in a private preferences file named "welcome".
 */
package com.allevia.quran;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the welcome slides were already shown.
 */
public class ExtraPreferenceManager {
    public static final String PREF_NAME = "welcome";
    public static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    public final SharedPreferences pref;

    public ExtraPreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // apply writes in the background, but the new value is readable from pref at once.
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is stored.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
