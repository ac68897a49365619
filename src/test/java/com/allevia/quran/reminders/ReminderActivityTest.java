/*
 * Tests ReminderActivity, opened from MainActivity's reminders button, by reading through
 * ShadowAlarmManager which alarms its switches schedule. Firing those alarms shows what
 * AutoAzkarReceiver posts as notification 0. setUp reports overlay permission as granted and gives
 * any media source a 1000 ms duration with no preparation delay, so sound played by the receivers
 * can run. The shadow alarm manager is taken once per test, and the tests read its queue after
 * each click.
 */
package com.allevia.quran.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.common.AutoAzkarReceiver;
import com.allevia.quran.common.PreferenceUtil;
import com.allevia.quran.prayer.PrayerReceiver;
import com.batoulapps.adhan.Prayer;
import com.batoulapps.adhan.PrayerTimes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // This shadow holds every alarm the screen schedules, so tests can read, fire and count
        // them.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Opens the screen the way a user does: MainActivity's reminders button. */
    private ReminderActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_reminders).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ReminderActivity.class, started).setup().get();
    }

    @Test
    public void athanSwitchSchedulesPrayerReceiverAtNextPrayerAndOffCancels() {
        // With the time placed at dhuhr, the alarm is expected at the next prayer, asr.
        PrayerTimes t = com.allevia.quran.prayer.PrayerClock.placeAt(app, Prayer.DHUHR);
        ReminderActivity a = open();
        a.findViewById(R.id.enable_azan).performClick();

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Enabling the adhan schedules exactly one alarm, whose PendingIntent targets
        // PrayerReceiver.
        assertEquals(1, scheduled.size());
        // adhan's times keep the milliseconds of the moment they were computed.
        assertEquals(t.asr.getTime(), scheduled.get(0).getTriggerAtMs(), 999);
        assertEquals(PrayerReceiver.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());
        assertTrue(PreferenceUtil.getAthanPref(a));

        // A second click turns the switch off and cancels the alarm, leaving none scheduled.
        a.findViewById(R.id.enable_azan).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void remindersWithIntervalScheduleAutoAzkarWhichPostsTheNextDhikr() {
        ReminderActivity a = open();
        a.findViewById(R.id.enable_zikr_switch).performClick();
        // rdb_1 selects an hourly repeat: 3600000 ms is 60 × 60 × 1000.
        a.findViewById(R.id.rdb_1).performClick();

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(3600000, alarm.getIntervalMs());
        assertEquals(AutoAzkarReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The first trigger is no later than now, so the alarm is due at once.
        assertTrue(alarm.getTriggerAtMs() <= new Date().getTime());

        // Each firing posts notification 0 and replaces the previous one; successive firings show
        // athkar1 and then athkar2.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.athkar1), postedText());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.athkar2), postedText());

        // After the twelfth dhikr the first comes again.
        PreferenceUtil.getEditor(a).putInt("athkar_counter", 11).commit();
        // With athkar_counter stored as 11, the next firing shows athkar0.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.athkar0), postedText());

        // Switching reminders off cancels the alarm.
        a.findViewById(R.id.enable_zikr_switch).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Switching reminders off keeps the chosen interval checked.
        assertEquals(R.id.rdb_1, a.radioGroup.getCheckedRadioButtonId());
    }

    private String postedText() {
        // Only notification id 0 is read, the one each firing replaces.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        return n.extras.getString(Notification.EXTRA_TEXT);
    }
}
