/*
 * Hosts the prayer settings screen: it applies the chosen locale, fills the whole content view
 * with SettingsFragment and shows a cancelable caution dialog about manual adjustment. The locale
 * comes from the Arabic preference, falling back to the system locale. It is written into the
 * resources of both the given context and the application.
 */
package com.allevia.quran.prayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

public class PrayerSettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the fragment and dialog are built with the updated
        // configuration; the dialog below appears on every onCreate, including recreation.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        replaceFragment(new SettingsFragment(), false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.prayer_manual_adjust));
        builder.setTitle(getString(R.string.caution));
        builder.setCancelable(true);

        builder.setPositiveButton(
                getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public void replaceFragment(Fragment fragment,
                                boolean addToBackStack) {
        // Replacing android.R.id.content means the activity needs no layout of its own; with
        // addToBackStack false, back leaves the activity.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction().replace(android.R.id.content,
                        fragment);
        if (addToBackStack)
            transaction.addToBackStack(null);
        transaction.commit();
    }

    public final void refreshLocale(Context base, boolean updateApplication) {
        String lng = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        Locale chosenLocale;
        if ("ar".equals(lng)) {
            chosenLocale = new Locale("ar");
        } else {
            // Without Arabic and with updateApplication false, nothing is changed.
            if (!updateApplication)
                return;
            chosenLocale = Resources.getSystem().getConfiguration().locale;
        }
        updateLocale(base, chosenLocale);
        Context appContext = base.getApplicationContext();
        // The application context has its own resources, so it is updated too unless base already
        // is that context.
        if (base != appContext) {
            updateLocale(appContext, chosenLocale);
        }
    }

    public final void updateLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        // Setting the layout direction from the locale switches the screen to right-to-left for
        // Arabic.
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

}
