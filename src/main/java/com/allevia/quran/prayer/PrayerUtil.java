package com.allevia.quran.prayer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.allevia.khalifa.R;
import com.allevia.quran.common.PreferenceUtil;
import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.CalculationParameters;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Madhab;
import com.batoulapps.adhan.Prayer;
import com.batoulapps.adhan.PrayerAdjustments;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Prayer times from the adhan library for the location, method, madhab and offsets in the settings,
 * and the exact alarm that wakes PrayerReceiver at the next prayer. Prayer indexes are the ordinals
 * of adhan's Prayer: 1 Fajr, 2 Sunrise, 3 Dhuhr, 4 Asr, 5 Maghrib, 6 Isha.
 */
public class PrayerUtil {

    /** The day's times as "HH:mm": Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. */
    public static ArrayList<String> getTimes(Context context) {
        TimeZone zone = TimeZone.getTimeZone(PreferenceUtil.getTimezonePref(context));
        PrayerTimes t = getPrayerTimes(context, Calendar.getInstance(zone));
        // Sunset is Maghrib before the method's and the user's Maghrib minutes.
        Date sunset = new Date(t.maghrib.getTime() - 60000L * (PreferenceUtil.getOffsetsPref(context)[4]
                + CalculationMethod.values()[PreferenceUtil.getCalcMethodPref(context)].getParameters().methodAdjustments.maghrib));
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        format.setTimeZone(zone);
        ArrayList<String> times = new ArrayList<>();
        for (Date d : new Date[]{t.fajr, t.sunrise, t.dhuhr, t.asr, sunset, t.maghrib, t.isha})
            times.add(format.format(d));
        return times;
    }

    /** Prayer times of the day that holds the given calendar's date. */
    public static PrayerTimes getPrayerTimes(Context context, Calendar day) {
        CalculationParameters params = CalculationMethod.values()[PreferenceUtil.getCalcMethodPref(context)].getParameters();
        params.madhab = PreferenceUtil.getJuristicMethodPref(context) == 1 ? Madhab.HANAFI : Madhab.SHAFI;
        int[] offsets = PreferenceUtil.getOffsetsPref(context);
        params.adjustments = new PrayerAdjustments(offsets[0], offsets[1], offsets[2], offsets[3], offsets[4], offsets[5]);
        return new PrayerTimes(new Coordinates(PreferenceUtil.getLatitudePref(context), PreferenceUtil.getLongitudePref(context)),
                new DateComponents(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)), params);
    }

    /** Time of the next prayer (Sunrise included) after now; after Isha, tomorrow's Fajr. */
    public static Date getNextPrayerTime(Context context) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtil.getTimezonePref(context)));
        PrayerTimes t = getPrayerTimes(context, day);
        Prayer next = t.nextPrayer(new Date());
        if (next != Prayer.NONE)
            return t.timeForPrayer(next);
        day.add(Calendar.DAY_OF_MONTH, 1);
        return getPrayerTimes(context, day).fajr;
    }

    /** Sets (enable) or cancels the exact alarm for PrayerReceiver at the next prayer. */
    public static void setupNextPrayer(Context context, boolean enable) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, new Intent(context, PrayerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pi);
        if (enable)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getNextPrayerTime(context).getTime(), pi);
    }

    /** Index of the prayer whose time has come last (the one whose alarm just fired); 0 before Fajr. */
    public static int getCurrentPrayerIndex(Context context) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(PreferenceUtil.getTimezonePref(context)));
        return getPrayerTimes(context, day).currentPrayer(new Date()).ordinal();
    }

    public static String getCurrentPrayerName(Context context) {
        return context.getResources().getStringArray(R.array.prayer_names)[getCurrentPrayerIndex(context)];
    }
}
