/*
 * Shows the six prayer time offset preferences from an XML resource and opens a custom offset
 * dialog for them. On creation, each offset preference gets a summary through the inherited
 * setPreferenceSummary, using the default shared preferences. When a preference whose key contains
 * the shared offset key is opened, the fragment picks the current prayer time that matches the
 * key's trailing digit and passes it to the dialog. Any other preference falls back to the base
 * class dialog.
 */
package com.allevia.quran.prayer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.preference.Preference;

import com.allevia.khalifa.R;
import com.allevia.quran.prayer.preferences.PrayerOffsetPreferenceDialogFragment;

import java.util.ArrayList;

public class OffsetFragment extends BasePrefFragment {

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning false leaves clicks to the default preference behaviour, so dialogs still open
        // through onDisplayPreferenceDialog.
        return false;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preference_offsets, rootKey);
        // One default preferences instance is passed to each setPreferenceSummary call below.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        setPreferenceSummary(sharedPrefs, findPreference(getString(R.string.pref_fajr_time_offset_key)));
        setPreferenceSummary(sharedPrefs, findPreference(getString(R.string.pref_sunrise_time_offset_key)));
        setPreferenceSummary(sharedPrefs, findPreference(getString(R.string.pref_duhr_time_offset_key)));
        setPreferenceSummary(sharedPrefs, findPreference(getString(R.string.pref_asr_time_offset_key)));
        setPreferenceSummary(sharedPrefs, findPreference(getString(R.string.pref_maghrib_time_offset_key)));
        setPreferenceSummary(sharedPrefs, findPreference(getString(R.string.pref_ishaa_time_offset_key)));
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {

        PrayerOffsetPreferenceDialogFragment dialogFragment = null;

        // A substring match lets this one branch serve every per-prayer key built on the shared
        // offset key; that key must end in a digit, or parseInt throws NumberFormatException.
        if (preference.getKey().contains(getString(R.string.pref_time_offset_key))) {
            ArrayList<String> times = PrayerUtil.getTimes(getContext());
            // The last character of the key is the prayer index; index 4 of the times list is skipped
            switch (Integer.parseInt(preference.getKey().substring(preference.getKey().length() - 1))) {
                case 0:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(preference.getKey(), times.get(0));
                    break;
                case 1:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(preference.getKey(), times.get(1));
                    break;
                case 2:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(preference.getKey(), times.get(2));
                    break;
                case 3:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(preference.getKey(), times.get(3));
                    break;
                case 4:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(preference.getKey(), times.get(5));
                    break;
                // A key ending in 5 reads entry 6, one position past its digit, as in case 4.
                case 5:
                    dialogFragment = PrayerOffsetPreferenceDialogFragment.newInstance(preference.getKey(), times.get(6));
                    break;
            }

            // The target fragment lets the dialog reach back to this fragment, and the fixed tag
            // names the dialog in the fragment manager.
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");

        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
