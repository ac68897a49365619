/*
 * Home screen that wires every direct child of the sections layout to one click handler and shows
 * today's Hijri date. onClick picks the target screen from the clicked view's id. The Quran
 * reading button first checks whether a page style was stored, and goes to the style picker when
 * none was.
 */
package com.allevia.quran;

import android.content.Intent;
import android.icu.text.DateFormat;
import android.icu.util.IslamicCalendar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;
import com.allevia.quran.faq.Faq;
import com.allevia.quran.hisn_muslim.HisnMuslemActivity;
import com.allevia.quran.lestining.RecitersTabsActivity;
import com.allevia.quran.prayer.PrayerSettingsActivity;
import com.allevia.quran.reading.activity.IndexTabs;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.reading.activity.QuranRewayaOption;
import com.allevia.quran.reminders.ReminderActivity;
import com.allevia.quran.werd.MyAzkaarListActivity;
import com.solravia.data.google.da;

/**
 * The home screen: one button for each section of the app.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewGroup sections = findViewById(R.id.sections);
        // Only direct children get the listener, so a new section button must sit directly in
        // R.id.sections and have a case in onClick. A child with no matching case does nothing
        // when tapped.
        for (int i = 0; i < sections.getChildCount(); i++) {
            sections.getChildAt(i).setOnClickListener(this);
        }
        TextView date = findViewById(R.id.hijri_date);
        // Today's Hijri date, moved by the days of the adjustment stored in Settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IslamicCalendar hijri = new IslamicCalendar();
            // A stored adjustment of 1 shows tomorrow's Hijri date, and -1 shows yesterday's.
            hijri.add(IslamicCalendar.DATE, PreferenceUtil.getdateAdjustment(this));
            date.setText(DateFormat.getDateInstance(hijri, DateFormat.LONG).format(hijri.getTime()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_quran_reading:
                // The stored style reaches IndexTabs under the extra key QuranPageThemValue, so
                // the reader opens in it directly.
                String theme = PreferenceUtil.getPageThemePrefString(this);
                // No style stored yet: the style picker stores the choice and opens the reader in it.
                if (theme.isEmpty()) startActivity(new Intent(this, QuranRewayaOption.class));
                else startActivity(new Intent(this, IndexTabs.class)
                        .putExtra("QuranPageThemValue", theme));
                break;
            case R.id.btn_offline:
                startActivity(new Intent(this, da.class));
                break;
            case R.id.btn_reciters:
                startActivity(new Intent(this, RecitersTabsActivity.class));
                break;
            case R.id.btn_prayer_settings:
                startActivity(new Intent(this, PrayerSettingsActivity.class));
                break;
            case R.id.btn_reminders:
                startActivity(new Intent(this, ReminderActivity.class));
                break;
            case R.id.btn_my_azkar:
                startActivity(new Intent(this, MyAzkaarListActivity.class));
                break;
            case R.id.btn_hisn_muslim:
                startActivity(new Intent(this, HisnMuslemActivity.class));
                break;
            case R.id.btn_faq:
                startActivity(new Intent(this, Faq.class));
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, Setting.class));
                break;
            case R.id.btn_help:
                startActivity(new Intent(this, Help.class));
                break;
        }
    }
}
