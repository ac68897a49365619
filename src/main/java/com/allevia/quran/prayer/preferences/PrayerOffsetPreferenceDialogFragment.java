/*
 * Runs the dialog that edits one PrayerOffsetPreference. newInstance packs the preference key and
 * a display string of the prayer's time into the arguments. onCreateDialogView reads both to show
 * the time and an edit box filled with the stored offset. On OK, onDialogClosed parses the box,
 * persists the number and asks the target fragment to refresh the preference's summary, so the
 * caller must set a BasePrefFragment as the target fragment.
 */
package com.allevia.quran.prayer.preferences;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceDialogFragmentCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.prayer.BasePrefFragment;

/**
 * Asks for a prayer's offset in minutes (negative moves it earlier), showing the prayer's time,
 * and stores it as an int under the preference's key.
 */
public class PrayerOffsetPreferenceDialogFragment extends PreferenceDialogFragmentCompat {

    /**
     * Kept as a field because onDialogClosed reads the box that onCreateDialogView built.
     */
    public EditText offsetInput;

    public static PrayerOffsetPreferenceDialogFragment newInstance(String key, String prayerTime) {
        PrayerOffsetPreferenceDialogFragment fragment = new PrayerOffsetPreferenceDialogFragment();
        // ARG_KEY is the key the PreferenceDialogFragmentCompat base uses to find the preference
        // in getPreference, so it must be set here.
        Bundle args = new Bundle(2);
        args.putString(ARG_KEY, key);
        args.putString("prayerTime", prayerTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateDialogView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels: a density of 2.0 gives 40 px on the top and sides, with none
        // at the bottom.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        TextView time = new TextView(context);
        time.setText(getString(R.string.prayer_time_label, getArguments().getString("prayerTime")));
        offsetInput = new EditText(context);
        // Signed integer keyboard: a minus sign is allowed so that a prayer can be moved earlier,
        // but a decimal point is not.
        offsetInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        offsetInput.setHint(R.string.offset_minutes);
        offsetInput.setText(String.valueOf(((PrayerOffsetPreference) getPreference()).getOffset()));
        layout.addView(time);
        layout.addView(offsetInput);
        return layout;
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (!positiveResult)
            return;
        int minutes;
        try {
            // Empty or non-numeric text, such as "-" alone, throws, and the old offset stays
            // unchanged; " 5 " trims to 5.
            minutes = Integer.parseInt(offsetInput.getText().toString().trim());
        } catch (NumberFormatException e) {
            return;
        }
        PrayerOffsetPreference preference = (PrayerOffsetPreference) getPreference();
        preference.setOffset(minutes);
        ((BasePrefFragment) getTargetFragment()).setPreferenceSummary(preference.getSharedPreferences(), preference);
    }
}
