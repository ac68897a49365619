package com.allevia.quran;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevia.khalifa.R;

/**
 * Handles the Share and Delete actions of the push-message notifications that
 * MyFirebaseMessagingService posts: "SHARE" sends the message text and "DELETE" only removes the
 * notification named by "notificationId".
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("SHARE".equals(intent.getAction())) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, intent.getStringExtra("title"));
            send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("message"));
            Intent chooser = Intent.createChooser(send, context.getString(R.string.app_name));
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else if (!"DELETE".equals(intent.getAction())) {
            return;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(intent.getIntExtra("notificationId", 0));
    }
}
