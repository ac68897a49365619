/*
 * Robolectric tests of PrayerReceiver. Each test first uses PrayerClock.placeAt to store an
 * equator location and time zone where the chosen prayer has just become current. It then
 * broadcasts to the receiver and checks which service it started and when the next alarm is set.
 * The PrayerTimes returned by placeAt provides the times that the alarm is compared against.
 */
package com.allevia.quran.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.batoulapps.adhan.Prayer;
import com.batoulapps.adhan.PrayerTimes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PrayerReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AlarmManager, peeked after each broadcast for the alarm the receiver
     * scheduled.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Sends an explicit broadcast, then idles the main looper so the receiver's work runs before
     * the assertions.
     */
    private void fire() {
        app.sendBroadcast(new Intent(app, PrayerReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void atFajrStartsPrayerServiceWithFajrMessageAndReschedules() {
        PrayerTimes t = PrayerClock.placeAt(app, Prayer.FAJR);
        fire();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(prayerservice.class.getName(), started.getComponent().getClassName());
        // Fajr is expected to arrive as prayerIndex 1, with an Arabic announcement message.
        assertEquals(1, started.getIntExtra("prayerIndex", 0));
        assertEquals("حان الآن ميقات صلاة\nالفجر", started.getStringExtra("message"));
        // A 999 ms delta allows the scheduled alarm and adhan's Date to differ by less than a
        // second.
        assertEquals(t.sunrise.getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 999);
    }

    @Test
    public void atSunriseStartsNothingButSchedulesDhuhr() {
        PrayerTimes t = PrayerClock.placeAt(app, Prayer.SUNRISE);
        fire();

        // Sunrise is not announced, so no service starts, yet the chain of alarms continues to
        // Dhuhr.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(t.dhuhr.getTime(), alarms.peekNextScheduledAlarm().getTriggerAtMs(), 999);
    }

    @Test
    public void afterIshaTheNextAlarmIsTomorrowsFajr() {
        PrayerTimes t = PrayerClock.placeAt(app, Prayer.ISHA);
        fire();

        Intent started = shadowOf(app).getNextStartedService();
        // Isha is expected to arrive as prayerIndex 6.
        assertEquals(6, started.getIntExtra("prayerIndex", 0));
        long trigger = alarms.peekNextScheduledAlarm().getTriggerAtMs();
        // Tomorrow's Fajr: after today's Isha, within a minute or two of today's Fajr plus a day.
        assertEquals(t.fajr.getTime() + 86400000L, trigger, 180000);
    }
}
