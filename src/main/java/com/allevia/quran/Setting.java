/*
 * Shows the user settings and saves them. onCreate applies the locale before it inflates the
 * layout. initViews then finds the switches and the date-adjustment buttons and attaches their
 * listeners. Only after that are the default SharedPreferences opened, and load_shared_pref pushes
 * the stored values into the switches. Switch changes are written back to those preferences
 * through savePreferences, while the date adjustment goes through PreferenceUtil. The Shuffle
 * switch also decides whether the loop switch can be used.
 */
package com.allevia.quran;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

import me.drakeet.support.toast.ToastCompat;

public class Setting extends AppCompatActivity {

    public SwitchCompat Shuffle;
    public SwitchCompat loop;
    public SwitchCompat autostart;
    public SwitchCompat receive_notification;
    public TextView secondText;
    public TextView date_adjument_txt;
    public ImageView minus;
    public ImageView plus;
    /**
     * Assigned in onCreate after initViews. savePreferences and load_shared_pref both use it, so
     * neither may run before that assignment.
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate and setContentView so that the layout is inflated with the
    	// chosen locale and its layout direction.
    	refreshLocale(this, true); // apply the saved locale, falling back to the system locale
        super.onCreate(savedInstanceState);

        // The orientation is left to the system only on API 26 exactly; every other level is
        // locked to portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_setting_sectioned);
        initToolbar();

        initViews();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Called last because setChecked fires the listeners from initViews when it changes a
        // switch's state, and those listeners write through preferences.
        load_shared_pref();
    }
    public final void initViews()
    {
        Shuffle= findViewById(R.id.shuffle);
        loop= findViewById(R.id.loop);
        autostart= findViewById(R.id.autostart);
        receive_notification= findViewById(R.id.receive_notification);
        secondText= findViewById(R.id.secondText);
        minus= findViewById(R.id.minus);
        plus= findViewById(R.id.plus);
        date_adjument_txt= findViewById(R.id.date_adjument_txt);
        // Shows the stored adjustment once at start. After that, the buttons below set this text
        // themselves instead of reading it again.
        date_adjument_txt.setText(""+PreferenceUtil.getdateAdjustment(this));

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored value on each tap and raises it only while it is below 1. A
                // stored 0 becomes 1, and a further tap changes nothing and shows no toast.
                int adjustment = PreferenceUtil.getdateAdjustment(Setting.this);
                if (adjustment < 1) {
                    adjustment += 1;
                    date_adjument_txt.setText(""+adjustment);
                    PreferenceUtil.setdateAdjustment(Setting.this, adjustment);
                    showAToast(getString(R.string.storage_permission_please_restart));
                }
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the plus button but with a floor of -1. A stored 0 becomes -1, and
                // another tap is ignored, so a value that starts between -1 and 1 stays in that
                // range.
                int adjustment = PreferenceUtil.getdateAdjustment(Setting.this);
                if (adjustment > -1) {
                    adjustment -= 1;
                    date_adjument_txt.setText(""+adjustment);
                    PreferenceUtil.setdateAdjustment(Setting.this, adjustment);
                    showAToast(getString(R.string.storage_permission_please_restart));
                }
            }
        });

        Shuffle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                set_shuffle_state(isChecked);
            }
        });

        loop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePreferences("loop",isChecked);
            }
        });

        autostart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePreferences("autostart",isChecked);
        }
        });

        receive_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                savePreferences("receive_notification",isChecked);
            }
        });


    }

    /**
     * Saves the Shuffle choice and ties the loop switch to it: loop can be toggled only while
     * Shuffle is on, and secondText turns grey_80 or grey_40 to match. The saved loop value itself
     * is not touched here.
     */
    public final void set_shuffle_state(boolean isChecked) {
        if(isChecked)
        {
            savePreferences("Shuffle",true);
            loop.setEnabled(true);
            secondText.setTextColor(
                    getResources().getColor(R.color.grey_80));

        }
        else
        {
            savePreferences("Shuffle",false);
            loop.setEnabled(false);
            secondText.setTextColor(
                    getResources().getColor(R.color.grey_40));
        }
    }


    public final void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle( getString(R.string.txtSetting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in initToolbar closes the screen, and any other item shows its
        // title in a toast. In both cases the event is still passed to super.
        if (id == android.R.id.home) {
            finish();
        } else {
            showAToast(item.getTitle().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    public final void load_shared_pref()
    {

        // These defaults apply to keys never written: Shuffle, autostart and receive_notification
        // are on, and loop is off. Setting Shuffle here runs set_shuffle_state only when the value
        // differs from the switch's current state.
        Shuffle.setChecked(preferences.getBoolean("Shuffle", true));
        loop.setChecked(preferences.getBoolean("loop", false));
        autostart.setChecked(preferences.getBoolean("autostart", true));
        receive_notification.setChecked(preferences.getBoolean("receive_notification", true));


    }
    public final void savePreferences(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // apply() writes asynchronously, so the listener returns without waiting for the write to
        // finish.
        editor.apply();
    }
    public final void showAToast(String text) {
        // Any exception from building or showing the toast is swallowed, so a failed toast never
        // interrupts a settings change.
        try {
            ToastCompat.makeText(this, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    public final void refreshLocale(Context context, boolean saveLocale) {

        Locale locale = null;

        // Only an enabled Arabic preference picks a specific locale. Otherwise the branches below
        // use the system locale, or, when saveLocale is false, leave the configuration unchanged.
        String savedLocale = PreferenceUtil.getArabicPref(this) ? "ar" : null; // get locale from preferences
        if ("ar".equals(savedLocale)) locale = new Locale("ar");
        else if (saveLocale) locale = Resources.getSystem().getConfiguration().locale; // fall back to the system locale
        else return;

        updateLocale(context, locale);

        // update application scope locale as well
        Context app = context.getApplicationContext();
        // The application context has its own Resources, so it is updated separately. The identity
        // check stops the same Resources from being updated twice.
        if (context != app) updateLocale(app, locale);



    }

    public final void updateLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration(); // current configuration
        // Changes the live Configuration in place. Setting the layout direction from the locale
        // makes Arabic lay out right to left.
        conf.locale = locale;
        conf.setLayoutDirection(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());

    }
}
