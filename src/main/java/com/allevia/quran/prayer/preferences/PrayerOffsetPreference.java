package com.allevia.quran.prayer.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A prayer's offset in minutes, stored as an int; OffsetFragment opens
 * PrayerOffsetPreferenceDialogFragment for it.
 */
public class PrayerOffsetPreference extends DialogPreference {

    public PrayerOffsetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getOffset() {
        return getPersistedInt(0);
    }

    public void setOffset(int minutes) {
        persistInt(minutes);
    }
}
