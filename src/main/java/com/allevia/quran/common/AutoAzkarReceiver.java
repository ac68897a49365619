package com.allevia.quran.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Receives NotificationUtil's repeating alarm and posts the next dhikr, taking the strings
 * athkar0 to athkar11 in turn as MainActivity3's dhikr dialog does.
 */
public class AutoAzkarReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceUtil.getPreferences(context);
        int counter = (prefs.getInt("athkar_counter", 0) + 1) % 12;
        prefs.edit().putInt("athkar_counter", counter).apply();
        int id = context.getResources().getIdentifier("string/athkar" + counter, null, context.getPackageName());
        NotificationUtil.showNotification(context, context.getString(id));
    }
}
