/*
 * Checks PrayerUtil.getTimes against adhan computed directly. The location, method and madhab are
 * entered through the real settings screen. The reference side uses the same coordinates, method
 * and madhab, all dated and formatted in Asia/Riyadh. `settingsAt` opens settings from the main
 * screen and writes each value through its preference widget. `expected` builds the seven
 * reference times. `setOffset` drives one offset dialog, and `plus` does the minute arithmetic
 * that the offset test compares with. Because the values land in shared preferences, the most
 * recent `settingsAt` call decides what getTimes returns for any activity.
 */
package com.allevia.quran.prayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.prayer.preferences.PrayerOffsetPreferenceDialogFragment;
import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PrayerUtilTest {

    /**
     * One zone for the reference date and formatting, also stored as the city preference so
     * getTimes uses it.
     */
    private static final String ZONE = "Asia/Riyadh";

    /**
     * Each call builds a fresh MainActivity and settings screen; method and madhab are the
     * preference string values, which the tests pair with adhan constants ("3" with Umm al-Qura,
     * "4" with Dubai; "1" Hanafi, "0" Shafi).
     */
    private PrayerSettingsActivity settingsAt(double lat, double lon, String method, String madhab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_prayer_settings).performClick();
        PrayerSettingsActivity activity = Robolectric.buildActivity(PrayerSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The settings fragment sits in the activity's content container, so all five preferences
        // are found through it.
        SettingsFragment f = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) f.findPreference(activity.getString(R.string.pref_latitude_key))).setText(String.valueOf(lat));
        ((EditTextPreference) f.findPreference(activity.getString(R.string.pref_longitude_key))).setText(String.valueOf(lon));
        ((ListPreference) f.findPreference(activity.getString(R.string.pref_city_key))).setValue(ZONE);
        ((ListPreference) f.findPreference(activity.getString(R.string.pref_organization_key))).setValue(method);
        ((ListPreference) f.findPreference(activity.getString(R.string.pref_asr_madhab_key))).setValue(madhab);
        // Returned so getTimes can be called with it as the Context.
        return activity;
    }

    /**
     * Builds the reference list in getTimes order: Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib,
     * Isha. Adhan gives no sunset, so it is Maghrib minus sunsetBeforeMaghrib minutes; for
     * example, with 3 and Maghrib at 18:30 the Sunset entry is 18:27.
     */
    private static List<String> expected(double lat, double lon, CalculationMethod method, Madhab madhab, int sunsetBeforeMaghrib) {
        CalculationParameters p = method.getParameters();
        // The method's parameters are taken first and then the madhab is set on them, which
        // changes only Asr.
        p.madhab = madhab;
        // Today's date as seen in Riyadh, so the day matches what getTimes uses even when the JVM
        // zone is on another date.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(ZONE));
        PrayerTimes t = new PrayerTimes(new Coordinates(lat, lon),
                new DateComponents(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)), p);
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone(ZONE));
        Date sunset = new Date(t.maghrib.getTime() - sunsetBeforeMaghrib * 60000L);
        List<String> out = new ArrayList<>();
        for (Date d : Arrays.asList(t.fajr, t.sunrise, t.dhuhr, t.asr, sunset, t.maghrib, t.isha))
            out.add(f.format(d));
        return out;
    }

    @Test
    public void settingsScreenLocationAndMethodGiveAdhanTimes() {
        PrayerSettingsActivity a = settingsAt(21.4225, 39.8262, "3", "1");
        assertEquals(expected(21.4225, 39.8262, CalculationMethod.UMM_AL_QURA, Madhab.HANAFI, 0), PrayerUtil.getTimes(a));
        // Dubai adds 3 minutes to Maghrib; the Sunset entry stays at sunset.
        settingsAt(25.2048, 55.2708, "4", "0");
        // Reuses the first activity: the second settingsAt call rewrote the shared preferences, so
        // getTimes now reflects the Dubai values.
        assertEquals(expected(25.2048, 55.2708, CalculationMethod.DUBAI, Madhab.SHAFI, 3), PrayerUtil.getTimes(a));
    }

    /**
     * Turns "HH:mm" into minutes of the day, adds the offset and wraps at 24 hours; for example,
     * "23:58" plus 7 gives 1445 minutes, which is 24 % 24 = 0 hours and 5 minutes, so "00:05".
     */
    private static String plus(String hhmm, int minutes) {
        int m = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3)) + minutes;
        return String.format(Locale.US, "%02d:%02d", m / 60 % 24, m % 60);
    }

    @Test
    public void offsetDialogMovesItsPrayerByThoseMinutes() {
        PrayerSettingsActivity a = settingsAt(21.4225, 39.8262, "3", "0");
        List<String> before = PrayerUtil.getTimes(a);
        ((SettingsFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(a.getString(R.string.pref_offsets_key)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OffsetFragment offsets = (OffsetFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);

        // Key 4 is Maghrib, the sixth time; key 0 is Fajr.
        setOffset(a, offsets, R.string.pref_maghrib_time_offset_key, "7");
        setOffset(a, offsets, R.string.pref_fajr_time_offset_key, "-4");

        List<String> after = PrayerUtil.getTimes(a);
        // Index 5 (Maghrib) moves by +7 minutes and index 0 (Fajr) by -4 minutes.
        assertEquals(plus(before.get(5), 7), after.get(5));
        assertEquals(plus(before.get(0), -4), after.get(0));
        // Sunrise through Sunset and Isha stay put; the Sunset entry does not follow the Maghrib
        // offset.
        assertEquals(before.subList(1, 5), after.subList(1, 5));
        assertEquals(before.get(6), after.get(6));
        // The offset is stored as an int preference, and the preference summary shows the same
        // number.
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(a).getInt(a.getString(R.string.pref_maghrib_time_offset_key), 0));
        assertEquals("7", offsets.findPreference(a.getString(R.string.pref_maghrib_time_offset_key)).getSummary().toString());
    }

    /**
     * Clicks the preference, idles so its dialog fragment is shown, then finds it by the
     * preference dialog tag. It types the minutes and presses OK, then idles again so the value is
     * saved before getTimes runs.
     */
    private static void setOffset(PrayerSettingsActivity a, OffsetFragment offsets, int keyRes, String minutes) {
        Preference p = offsets.findPreference(a.getString(keyRes));
        p.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PrayerOffsetPreferenceDialogFragment dialog = (PrayerOffsetPreferenceDialogFragment) offsets.getParentFragmentManager()
                .findFragmentByTag("android.support.v7.preference.PreferenceFragment.DIALOG");
        dialog.offsetInput.setText(minutes);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
