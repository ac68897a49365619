/*
 * Builds a single text view that lists today's prayer times with their labels, followed by the
 * next prayer's name and time. All values come from PrayerUtil and the stored settings.
 */
package com.allevia.quran.prayer;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;
import com.allevia.quran.common.PreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Opened from the athan notification: today's prayer times and the time of the next prayer.
 */
public class PrayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] labels = getResources().getStringArray(R.array.prayer_time_labels);
        ArrayList<String> times = PrayerUtil.getTimes(this);
        StringBuilder text = new StringBuilder(getString(R.string.prayertime)).append('\n');
        for (int i = 0; i < times.size(); i++)
            text.append('\n').append(labels[i]).append("  ").append(times.get(i));
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        // Uses the time zone from the settings, as getTimes does, so the next prayer's time reads
        // on the same clock as the list.
        format.setTimeZone(TimeZone.getTimeZone(PreferenceUtil.getTimezonePref(this)));
        Date next = PrayerUtil.getNextPrayerTime(this);
        // Index % 6 + 1 names the prayer after the current one: 0 (before Fajr) gives 1 Fajr, 3
        // Dhuhr gives 4 Asr, and 6 Isha wraps to 1, matching tomorrow's Fajr from
        // getNextPrayerTime.
        String nextName = getResources().getStringArray(R.array.prayer_names)[PrayerUtil.getCurrentPrayerIndex(this) % 6 + 1];
        text.append("\n\n").append(getString(R.string.next_prayer, nextName, format.format(next)));
        TextView view = new TextView(this);
        view.setTextSize(20);
        // Converts 24 dp to pixels: at density 2 the padding is 48 px.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setText(text);
        setContentView(view);
    }
}
