package com.allevia.quran.prayer;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * Prayer settings screens: they listen to preference clicks and show each offset (an int, in
 * minutes) as its preference's summary.
 */
public abstract class BasePrefFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    public void setPreferenceSummary(SharedPreferences sharedPrefs, Preference preference) {
        if (preference != null)
            preference.setSummary(String.valueOf(sharedPrefs.getInt(preference.getKey(), 0)));
    }
}
