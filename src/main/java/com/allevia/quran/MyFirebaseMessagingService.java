/*
 * Turns incoming push messages into notifications unless the receive_notification preference is
 * off (on by default). A data payload fills the title, message, img_url and ButtonColor fields,
 * tries to download the image and posts through SendNotificationPicture. A payload with only a
 * notification part goes through sendNotification instead. Both paths can store a hadith text,
 * post on "admin_channel", open NotificationActivity on tap and, for text notifications, add share
 * and delete actions that broadcast to NotificationReceiver with the notification id. The builders
 * read the context, preferences, color and icon fields that onMessageReceived sets first, so they
 * must not be called before it.
 */
package com.allevia.quran;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.allevia.khalifa.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public Context context;
    /**
     * Overwritten by each data message that carries a parsable color; otherwise the current value,
     * green at start, is used.
     */
    public int ButtonColor = Color.GREEN;
    public String message, title, img_url;
    public Bitmap mNotificationIcon;
    public SharedPreferences preferences;
    public boolean message_data = false;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Stored in the field because savePreferences reads it later; it must be set before any
        // save.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (!preferences.getBoolean("receive_notification", true))
            return;

        context = getApplicationContext();
        // Runs before either path so the large icon is ready; it only decodes once and then reuses
        // the cached bitmap.
        prepare_notification_icon();
        // A data payload is handled here; the notification-only path below runs only when
        // message_data is still false, so it is cleared for each message.
        message_data = false;
        if (message.getData().size() > 0) {
            message_data = true;
            title = message.getData().get("title");
            this.message = message.getData().get("message");
            img_url = message.getData().get("img_url");
            String buttonColor = message.getData().get("ButtonColor");
            // A missing ButtonColor makes parseColor throw on null and an unknown string throws
            // too; both are ignored and the color is left unchanged.
            try {
                ButtonColor = Color.parseColor(buttonColor);
            } catch (Exception ignored) {
            }
            Bitmap bitmap = null;
            // Any IOException, such as a bad URL, a timeout or a failed read, leaves bitmap null,
            // and the message is then shown as plain text rather than dropped.
            try {
                if (img_url != null) {
                    URL url = new URL(img_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        // Connect and read each wait up to 75 seconds, so a slow image host delays
                        // the notification by that long at most per step.
                        connection.setConnectTimeout(75000);
                        connection.setReadTimeout(75000);
                        connection.setDoInput(true);
                        connection.connect();
                        InputStream input = connection.getInputStream();
                        // decodeStream returns null for data that is not an image, which also
                        // leads to the text layout.
                        bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                    } finally {
                        connection.disconnect();
                    }
                }
            } catch (IOException ignored) {
            }
            // Posted for every data message, even when title or message are absent.
            SendNotificationPicture(bitmap);

            String is_hadith = message.getData().get("hadith");
            // Only the exact string "true" marks a hadith; its text and title overwrite any
            // earlier saved pair.
            if (is_hadith != null && is_hadith.equals("true")) {
                savePreferences("saved_hadith_message", this.message);
                savePreferences("saved_hadith_title", title);
            }
        }
        // A message with both parts is shown once, through the data path only.
        if (!message_data && message.getNotification() != null)
            sendNotification(message);
    }

    /**
     * commit writes synchronously, so the saved hadith is on disk before the method returns.
     */
    @SuppressLint("ApplySharedPref")
    public final void savePreferences(String key, String content) {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString(key, content);
        preferencesEditor.commit();
    }

    @Override
    public void onNewToken(String token) {
        // The token argument is not used; each new token subscribes the install to a topic named
        // after the package, e.g. com.allevia.khalifa.
        FirebaseMessaging.getInstance().subscribeToTopic(this.getApplicationContext().getPackageName());
    }

    /**
     * Builds a big-text notification from the notification part, with share and delete actions.
     * Any exception anywhere, such as a missing notification part, is swallowed and nothing is
     * posted.
     */
    public final void sendNotification(RemoteMessage remoteMessage) {
        try {
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();

            String is_hadith = remoteMessage.getData().get("hadith");
            if (is_hadith != null && is_hadith.equals("true")) {
                savePreferences("saved_hadith_message", message);
                savePreferences("saved_hadith_title", title);
            }

            Intent intent = new Intent(context, NotificationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Random random = new Random();
            // A random id in the range 0 to 59999 lets several notifications stay visible; the
            // same id goes to the receiver so it can act on this one, and a repeated id replaces
            // the older notification, whose tap FLAG_UPDATE_CURRENT below gives the newer extras.
            int notificationId = random.nextInt(60000);
            PendingIntent pendingIntent;
            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added only on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code notificationId: each notification opens its own message.
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(message);
            bigTextStyle.setSummaryText(context.getString(R.string.app_name));
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            String channelId = "admin_channel";
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setTicker(context.getString(R.string.app_name))
                            .setContentTitle(title)
                            .setColor(ButtonColor)
                            .setContentText(message)
                            .setAutoCancel(true)
                            .setSound(notificationSound)
                            .setContentIntent(pendingIntent)
                            .setStyle(bigTextStyle);
            if (mNotificationIcon != null)
                notificationBuilder.setLargeIcon(mNotificationIcon);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Intent shareIntent = new Intent();
            shareIntent.setAction("SHARE");
            shareIntent.putExtra("message", message);
            shareIntent.putExtra("title", title);
            shareIntent.putExtra("notificationId", notificationId);
            shareIntent.setClass(context, NotificationReceiver.class);

            PendingIntent sharePendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The request code comes from uptime so share intents of different notifications
                // are not merged and overwritten by FLAG_UPDATE_CURRENT; the share and delete
                // intents differ by action anyway.
                sharePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                        shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                sharePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                        shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }


            Intent deleteIntent = new Intent();
            deleteIntent.setAction("DELETE");
            deleteIntent.putExtra("notificationId", notificationId);
            deleteIntent.setClass(context, NotificationReceiver.class);
            PendingIntent deletePendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                deletePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                        deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                deletePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                        deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Share is added first and delete second, so they appear in that order, unlike the
            // text layout of SendNotificationPicture.
            NotificationCompat.Action actionShare = new NotificationCompat.Action.Builder(0, getString(R.string.share_notification), sharePendingIntent).setAllowGeneratedReplies(true).build();
            notificationBuilder.addAction(actionShare);
            notificationBuilder.addAction(0, getString(R.string.delete), deletePendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel with an existing id does not reset the settings the user
                // chose, so calling this for each message is harmless.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Quran", NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception ignored) {
        }
    }

    /**
     * Caches a third-size copy of the launcher icon, e.g. 192x192 becomes 64x64. If decoding
     * yields null or memory runs out, the field stays null, the large icon is skipped and the next
     * message tries again.
     */
    public final void prepare_notification_icon() {
        if (mNotificationIcon == null) {
            try {
                Bitmap launcherIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                mNotificationIcon = Bitmap.createScaledBitmap(launcherIcon, launcherIcon.getWidth() / 3, launcherIcon.getHeight() / 3, true);
            } catch (Exception | OutOfMemoryError ignored) {
            }
        }
    }


    /**
     * Posts a data-message notification. With a bitmap it uses a custom expanded view at maximum
     * priority and no action buttons; without one it uses big text plus delete and share actions.
     * Tapping opens NotificationActivity with title, message and img_url extras, and any exception
     * means nothing is posted.
     */
    public final void SendNotificationPicture(Bitmap bitmap) {
        try {
            Random random = new Random();
            // Same random id scheme as sendNotification; the id is shared with the delete and
            // share broadcasts so the receiver can act on this notification.
            int notificationId = random.nextInt(60000);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(context, NotificationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("message", message);
            bundle.putString("img_url", img_url);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }
            String channelId = "admin_channel";
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setColor(ButtonColor)
                    .setTicker(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(notificationSound)
                    .setContentIntent(pendingIntent);
            // The downloaded image goes into the expanded layout's image view beside the title and
            // text, and DecoratedCustomViewStyle keeps the system header around it.
            if (bitmap != null) {
                RemoteViews bigView = new RemoteViews(context.getPackageName(), R.layout.notification_big_view);
                notificationBuilder.setCustomBigContentView(bigView);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                bigView.setTextViewText(R.id.tv_title, title);
                bigView.setTextViewText(R.id.tv_text, message);
                bigView.setImageViewBitmap(R.id.iv_logo, bitmap);
                notificationBuilder.setContentIntent(pendingIntent);
                notificationBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            } else {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(message);
                bigTextStyle.setSummaryText(context.getString(R.string.app_name));
                notificationBuilder.setStyle(bigTextStyle);
            }
            if (mNotificationIcon != null)
                notificationBuilder.setLargeIcon(mNotificationIcon);
            // Action buttons are only added to the text-only form.
            if (bitmap == null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction("SHARE");
                shareIntent.putExtra("message", message);
                shareIntent.putExtra("title", title);
                shareIntent.putExtra("notificationId", notificationId);
                shareIntent.setClass(context, NotificationReceiver.class);
                PendingIntent sharePendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    sharePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                            shareIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    sharePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                            shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                Intent deleteIntent = new Intent();
                deleteIntent.setAction("DELETE");
                deleteIntent.putExtra("notificationId", notificationId);
                deleteIntent.setClass(context, NotificationReceiver.class);
                PendingIntent deletePendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    deletePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                            deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    deletePendingIntent = PendingIntent.getBroadcast(context, (int) SystemClock.uptimeMillis(),
                            deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                // Delete is added before share here, so the two buttons appear in the reverse of
                // sendNotification's order.
                NotificationCompat.Action actionDelete = new NotificationCompat.Action.Builder(
                        0, getString(R.string.delete), deletePendingIntent)
                        .setAllowGeneratedReplies(true).build();
                notificationBuilder.addAction(actionDelete);

                notificationBuilder.addAction(0,
                        getString(R.string.share_notification), sharePendingIntent);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "Quran", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // A random id that matches a visible notification replaces it rather than adding a new
            // one.
            notificationManager.notify(notificationId, notificationBuilder.build());

        } catch (Exception ignored) {
        }
    }

}
