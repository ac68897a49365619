package com.allevia.quran;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;
import com.allevia.quran.lestining.RecitersTabsActivity;

/**
 * The home screen: one button for each section of the app.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewGroup sections = findViewById(R.id.sections);
        for (int i = 0; i < sections.getChildCount(); i++) {
            sections.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setting:
                startActivity(new Intent(this, Setting.class));
                break;
            case R.id.btn_quran_reading:
                startActivity(new Intent(this, com.allevia.quran.reading.activity.IndexTabs.class)
                        .putExtra("QuranPageThemValue", com.allevia.quran.reading.activity.PreferenceUtil.getPageThemePrefString(this)));
                break;
            case R.id.btn_offline:
                startActivity(new Intent(this, com.solravia.data.google.da.class));
                break;
            case R.id.btn_help:
                startActivity(new Intent(this, Help.class));
                break;
            case R.id.btn_reciters:
                startActivity(new Intent(this, RecitersTabsActivity.class));
                break;
            case R.id.btn_my_azkar:
                startActivity(new Intent(this, com.allevia.quran.werd.MyAzkaarListActivity.class));
                break;
            case R.id.btn_hisn_muslim:
                startActivity(new Intent(this, com.allevia.quran.hisn_muslim.HisnMuslemActivity.class));
                break;
            case R.id.btn_faq:
                startActivity(new Intent(this, com.allevia.quran.faq.Faq.class));
                break;
            case R.id.btn_prayer_settings:
                startActivity(new Intent(this, com.allevia.quran.prayer.PrayerSettingsActivity.class));
                break;
            case R.id.btn_reminders:
                startActivity(new Intent(this, com.allevia.quran.reminders.ReminderActivity.class));
                break;
        }
    }
}
