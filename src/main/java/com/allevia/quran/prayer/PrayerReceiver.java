/*
 * Handles the prayer alarm broadcast. It first sets up the next prayer, then reads the current
 * prayer index. For any index other than 2, it starts prayerservice with a message and that index
 * as extras. A ServiceConnection field can record the bound service instance and a bound flag.
 */
package com.allevia.quran.prayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

public class PrayerReceiver extends BroadcastReceiver {

    public prayerservice player;
    public boolean serviceBound = false;
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast the IBinder to the local binder and get the service instance
            prayerservice.LocalBinder_prayer_service binder = (prayerservice.LocalBinder_prayer_service) service;
            player = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; player keeps its last reference.
            serviceBound = false;
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        PrayerUtil.setupNextPrayer(context, true);
        int prayerIndex = PrayerUtil.getCurrentPrayerIndex(context);

        // Index 2 starts no service; the message is a fixed Arabic line with the prayer name on
        // the next line.
        if (prayerIndex != 2)
            openService(prayerIndex, context, "حان الآن ميقات صلاة\n" + PrayerUtil.getCurrentPrayerName(context));
    }

    public final void openService(int prayerIndex, Context context, String message) {
        Intent serviceIntent =  new Intent(context, prayerservice.class);

        serviceIntent.putExtra("message", message);
        serviceIntent.putExtra("prayerIndex", prayerIndex);
        // From API 26 the service must be started as a foreground service, and it is then expected
        // to call startForeground shortly afterwards.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().startForegroundService(serviceIntent);
        } else {
            context.getApplicationContext().startService(serviceIntent);
        }
    }
}
