package com.allevia.quran.prayer;

import android.content.Context;

import com.allevia.quran.common.PreferenceUtil;
import com.batoulapps.adhan.CalculationMethod;
import com.batoulapps.adhan.Coordinates;
import com.batoulapps.adhan.Prayer;
import com.batoulapps.adhan.PrayerTimes;
import com.batoulapps.adhan.data.DateComponents;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Test helper: the clock can't be moved, so it moves the place to where a prayer's time has just come. */
public final class PrayerClock {

    /** Stores an equator location and time zone where the prayer is current now; returns adhan's times there. */
    public static PrayerTimes placeAt(Context context, Prayer prayer) {
        for (double lon = -179.5; lon < 180; lon += 0.5) {
            int hours = (int) Math.round(lon / 15);
            String zone = hours <= 0 ? "Etc/GMT+" + -hours : "Etc/GMT-" + hours;
            PrayerTimes t = adhan(0, lon, zone);
            Date now = new Date();
            Prayer next = t.nextPrayer(now);
            // After Isha, stay well before the zone's midnight.
            long end = next == Prayer.NONE ? t.isha.getTime() + 7200000 : t.timeForPrayer(next).getTime();
            if (t.currentPrayer(now) == prayer && end - now.getTime() > 180000
                    && now.getTime() - t.timeForPrayer(prayer).getTime() > 60000) {
                PreferenceUtil.setLatitudePref(context, 0);
                PreferenceUtil.setLongitudePref(context, lon);
                PreferenceUtil.setTimezonePref(context, zone);
                return t;
            }
        }
        throw new AssertionError("no place found for " + prayer);
    }

    /** adhan's times today (in the zone) with the default method, Muslim World League. */
    public static PrayerTimes adhan(double lat, double lon, String zone) {
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone(zone));
        return new PrayerTimes(new Coordinates(lat, lon),
                new DateComponents(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
                CalculationMethod.MUSLIM_WORLD_LEAGUE.getParameters());
    }
}
