/*
 * Builds the prayer settings screen from preference_prayer, then adjusts three preferences in code
 * before they are shown: the latitude and longitude boxes get a signed decimal keyboard, and the
 * time zone list is filled from the platform's zone IDs. Tapping the offsets entry calls this
 * fragment's click listener, which swaps in OffsetFragment through the hosting
 * PrayerSettingsActivity.
 */
package com.allevia.quran.prayer;

import android.os.Bundle;
import android.text.InputType;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.allevia.khalifa.R;

import java.util.TimeZone;

/**
 * The prayer settings read by common.PreferenceUtil: location (latitude, longitude, time zone),
 * calculation method, Asr madhab, and the way to the per-prayer offsets.
 */
public class SettingsFragment extends BasePrefFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_prayer, rootKey);
        // PreferenceUtil parses latitude and longitude as numbers.
        EditTextPreference.OnBindEditTextListener numeric = editText -> editText.setInputType(
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        ((EditTextPreference) findPreference(getString(R.string.pref_latitude_key))).setOnBindEditTextListener(numeric);
        ((EditTextPreference) findPreference(getString(R.string.pref_longitude_key))).setOnBindEditTextListener(numeric);
        ListPreference zone = findPreference(getString(R.string.pref_city_key));
        // Entries and values are the same zone IDs, so what gets stored is the ID itself.
        String[] ids = TimeZone.getAvailableIDs();
        zone.setEntries(ids);
        zone.setEntryValues(ids);
        // On a first run there is no stored zone, so the device's current zone is chosen and
        // persisted so that the list shows a checked entry.
        if (zone.getValue() == null)
            zone.setValue(TimeZone.getDefault().getID());
        findPreference(getString(R.string.pref_offsets_key)).setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        ((PrayerSettingsActivity) getActivity()).replaceFragment(new OffsetFragment(), true);
        // Returning true marks the click as handled.
        return true;
    }
}
