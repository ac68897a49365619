/*
 * Settings screen for two kinds of reminders: periodic remembrance notifications and prayer-call
 * alerts, each with its own silent-mode switch. On creation it applies the app's locale, loads
 * stored preferences into the switches and the interval radio group, then attaches listeners that
 * write each change back to preferences and reschedule notifications or the next prayer alarm. The
 * interval picked in the radio group is kept in duration_checkedId so the remembrance switch can
 * reuse it when turned on. Scheduling repeated reminders needs the draw-over-other-apps
 * permission; when it is missing a dialog leads to the system permission page, and declining
 * closes the screen.
 */
package com.allevia.quran.reminders;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.common.ActivityUtils;
import com.allevia.quran.common.NotificationUtil;
import com.allevia.quran.common.PreferenceUtil;
import com.allevia.quran.prayer.PrayerUtil;

import java.io.IOException;
import java.util.Locale;

public class ReminderActivity extends AppCompatActivity {

    public SwitchCompat enable_azan_silent_mode;
    public SwitchCompat enable_zikr_silent_mode;
    public RadioGroup radioGroup;
    public SwitchCompat enable_azan;
    /**
     * Radio button id of the last chosen interval, seeded from the stored preference in initViews
     * and reused as the interval when the remembrance switch is turned on.
     */
    public int duration_checkedId;
    /**
     * The permission dialog that show_dialog shows; dismissed in onActivityResult once the overlay
     * permission is present; only touched when non-null.
     */
    public AlertDialog permissionDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is updated before the layout is inflated below, so strings and layout
        // direction come out in the chosen language.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);
        ActivityUtils.setupToolbar(this, R.string.auto_azkar);
        initViews();

    }

    public final void initViews() {
        SwitchCompat enable_zikr = findViewById(R.id.enable_zikr_switch);
        enable_zikr_silent_mode = findViewById(R.id.enable_zikr_silent_mode);
        enable_azan = findViewById(R.id.enable_azan);
        enable_azan_silent_mode = findViewById(R.id.enable_azan_silent_mode);
        radioGroup = findViewById(R.id.rdg_time);


        // Dependent controls mirror the master switch: when it is off, the silent switch is
        // unclickable and dimmed to half opacity and the interval choices are hidden.
        if (PreferenceUtil.getPrefRemindStatus(this)) {
            enable_zikr.setChecked(true);
            enable_zikr_silent_mode.setClickable(true);
            enable_zikr_silent_mode.setAlpha(1.0f);
            radioGroup.setVisibility(View.VISIBLE);
        } else {
            enable_zikr.setChecked(false);
            enable_zikr_silent_mode.setClickable(false);
            enable_zikr_silent_mode.setAlpha(0.5f);
            radioGroup.setVisibility(View.GONE);
        }

        // The silent state is restored whether or not reminders are enabled, so it keeps its value
        // while dimmed.
        enable_zikr_silent_mode.setChecked(PreferenceUtil.getPrefRemind_silent_Status(this));

        if (PreferenceUtil.getAthanPref(this)) {
            enable_azan.setChecked(true);
            enable_azan_silent_mode.setClickable(true);
            enable_azan_silent_mode.setAlpha(1.0f);
        } else {
            enable_azan.setChecked(false);
            enable_azan_silent_mode.setClickable(false);
            enable_azan_silent_mode.setAlpha(0.5f);
        }

        enable_azan_silent_mode.setChecked(PreferenceUtil.getAthan_silent_Pref(this));

        // Listeners are attached after the initial setChecked calls, so restoring saved state does
        // not rewrite preferences or reschedule anything.
        enable_zikr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceUtil.setPrefRemindStatus(ReminderActivity.this, isChecked);

                // Turning reminders on plays a bundled sound once as feedback; the completion
                // listener resets and releases that player after playback.
                if(isChecked){
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    try {
                        AssetFileDescriptor afd = getAssets().openFd("salle.mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.reset();
                                mp.release();

                            }
                        });
                        mediaPlayer.prepare();
                        mediaPlayer.start();

                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    radioGroup.setVisibility(View.VISIBLE);
                    // Without overlay permission nothing is stored or scheduled here; the dialog
                    // sends the user to the permission page instead.
                    if(!canDrawOverlays()) {
                        show_dialog();
                    }else {
                        PreferenceUtil.setRemindPref(ReminderActivity.this, duration_checkedId);
                        NotificationUtil.setupRepeatedNotifications(ReminderActivity.this, duration_checkedId);
                    }
                }else{
                    radioGroup.setVisibility(View.GONE);
                    // An interval of 0 is stored and passed to the scheduler to mean reminders are
                    // off.
                    PreferenceUtil.setRemindPref(ReminderActivity.this, 0);
                    NotificationUtil.setupRepeatedNotifications(ReminderActivity.this, 0);
                }
                enable_zikr_silent_mode.setClickable(isChecked);
                enable_zikr_silent_mode.setAlpha(isChecked?1.0f:0.5f);

            }
        });


        enable_azan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The new state is persisted first and also handed directly to the prayer
                // scheduler.
                PreferenceUtil.setAthanPref(ReminderActivity.this, isChecked);
                enable_azan_silent_mode.setClickable(isChecked);
                enable_azan_silent_mode.setAlpha(isChecked?1.0f:0.5f);
                PrayerUtil.setupNextPrayer(ReminderActivity.this, isChecked);

            }
        });

        enable_azan_silent_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceUtil.setAthan_silent_Pref(ReminderActivity.this, isChecked);
            }
        });

        enable_zikr_silent_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceUtil.setPrefRemind_silent_Status(ReminderActivity.this, isChecked);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                duration_checkedId = checkedId;
                // A zero id means no interval, so nothing is stored or scheduled for it.
                if (checkedId != 0) {
                    if(!canDrawOverlays()) {
                        show_dialog();
                    }else {
                        PreferenceUtil.setRemindPref(ReminderActivity.this, checkedId);
                        NotificationUtil.setupRepeatedNotifications(ReminderActivity.this, checkedId);
                    }
                }
            }

        });

        // Checking the stored id can fire the radio group listener above, which then stores and
        // schedules that same interval when the permission is present.
        final int checkedId = PreferenceUtil.getRemindPref(this);
        radioGroup.check(checkedId);
        duration_checkedId = checkedId;
        /** draw over other apps option */
        if(!canDrawOverlays()) {
            show_dialog();
        }

    }

    /**
     * Before Android M drawing over other apps needs no runtime grant, so the check always passes
     * there.
     */
    public final boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(this);
    }

    /**
     * Opens the system overlay-permission page for this package with request code 0; the outcome
     * arrives in onActivityResult. Returns true only when the permission is already granted.
     */
    public final boolean requestDrawOverlays() {
        if (!canDrawOverlays()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 0);
            return false;
        } else return true;
    }

    public final void show_dialog() {
        // The radio group's listener can ask more than once as the screen opens (RadioGroup.check
        // reports a change twice), and the code after it asks again: one dialog is enough.
        if (permissionDialog != null && permissionDialog.isShowing())
            return;
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle(getString(R.string.auto_azkar));
        alertBuilder.setMessage(getString(R.string.request_draw_message));
        // Not cancelable, so the user must choose one of the two buttons.
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDrawOverlays();
                        dialog.cancel();
                    }
                });

        alertBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Declining closes the screen, since repeated reminders cannot be scheduled
                // without the permission.
                finish();
            }
        });
        permissionDialog = alertBuilder.create();
        permissionDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a cancelled result is handled; the permission is re-checked directly rather than
        // trusting the result code, and if it is still missing the screen closes.
        if (resultCode == RESULT_CANCELED) {
            if (canDrawOverlays()){
                if(permissionDialog != null){
                    permissionDialog.dismiss();
                }

            }
            else finish();
        }
    }


    /**
     * The Arabic preference wins over everything; otherwise force reapplies the system locale, and
     * without force nothing changes. Example: Arabic off and force true gives the device's system
     * locale; Arabic on gives "ar" regardless of force.
     */
    public final void refreshLocale(final Context cx, final boolean force) {
        String defaultLng = null;
        if(com.allevia.quran.reading.activity.PreferenceUtil.getArabicPref(this)){
            defaultLng = "ar";
        }
        final Locale locale;
        if ("ar".equals(defaultLng)) {
            locale = new Locale("ar");
        } else if (force) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            return;
        }
        updateLocale(cx, locale);
        final Context appContext = cx.getApplicationContext();
        // The application context is updated too, so resources read outside this activity use the
        // same locale.
        if (cx != appContext) {
            updateLocale(appContext, locale);
        }
    }

    public final void updateLocale(final Context c, final Locale loc) {
        final Resources resources = c.getResources();
        final Configuration config = resources.getConfiguration();
        // Layout direction follows the locale, so choosing Arabic lays views out right to left.
        config.locale = loc;
        config.setLayoutDirection(loc);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

}
