/*
 * Tests MyFirebaseMessagingService the way messages reach it on a device. deliver broadcasts a
 * RECEIVE intent carrying the given string pairs to the app's own package. It waits for the
 * library's receiver to start the service, runs that start, and waits until the service stops
 * itself. Tests then read what was posted through the shadow NotificationManager, the intents
 * saved in each notification's PendingIntents and the default shared preferences. Three tests call
 * onMessageReceived or handleIntent directly instead. Keys under "gcm.n.e" and "gcm.notification."
 * make a notification message; other keys make a data message.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.allevia.khalifa.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * Robolectric gives each test a fresh application, so posted() starts empty in every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    /**
     * Hands a message to the library's receiver as Google Play services does (a high-priority one, which
     * the library passes on by starting the service), starts the service as the system would and waits
     * until it has been handled.
     */
    private void deliver(String... keysAndValues) throws Exception {
        Bundle extras = new Bundle();
        // Arguments are key, value pairs: ("title", "T", "message", "m") puts two strings. An odd
        // count fails with an index error on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK); // granted at install, as the manifest asks
        // setPackage limits the broadcast to this app's receivers. The wake-lock permission is
        // granted first because the manifest asks for it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtras(extras));
        Intent intent = null;
        // Polls for up to about 20 seconds (2000 turns of 10 ms). Each turn idles the main looper
        // so the broadcast is delivered, because the service start can come several turns later.
        for (int i = 0; i < 2000 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedService();
            if (intent == null) Thread.sleep(10);
        }
        assertNotNull(intent);
        // startCommand(0, 1) runs onStartCommand with start id 1. The wait below relies on the
        // service calling stopSelf once the message is handled.
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1).get();
        for (int i = 0; i < 2000 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(10);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Runs whatever the handling posted back to the main thread before the test inspects
        // notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    private Notification.Action action(Notification n, int title) {
        // Actions carry no ids, so they are found by their displayed title. A missing one fails
        // the test and names the title it looked for.
        for (Notification.Action a : n.actions) if (a.title.toString().equals(app.getString(title))) return a;
        throw new AssertionError("no action " + app.getString(title));
    }

    @Test
    public void dataMessagePostsNotificationWhoseTapShowsIt() throws Exception {
        deliver("title", "Hadith of the day", "message", "Actions are by intentions");
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("admin_channel", n.getChannelId());
        assertEquals("Hadith of the day", n.extras.getString(Notification.EXTRA_TITLE));

        // getSavedIntent yields the intent inside the content PendingIntent. Building
        // NotificationActivity from it checks that title and message reach the screen.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Activity screen = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        assertEquals("Hadith of the day", ((TextView) screen.findViewById(R.id.hadith_title)).getText().toString());
        assertEquals("Actions are by intentions", ((TextView) screen.findViewById(R.id.hadith_message)).getText().toString());
    }

    @Test
    public void twoMessagesEachOpenTheirOwnText() throws Exception {
        deliver("title", "First", "message", "first text");
        deliver("title", "Second", "message", "second text");
        assertEquals(2, posted().size());
        // Tapping in reverse order checks that the first notification's intent still carries its
        // own extras after the second one was posted.
        for (String title : new String[]{"Second", "First"}) {
            for (Notification n : posted()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) n.contentIntent.send();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // send() only records the start, so the activity is built by hand from the recorded
            // intent.
            Activity screen = Robolectric.buildActivity(NotificationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            assertEquals(title, ((TextView) screen.findViewById(R.id.hadith_title)).getText().toString());
        }
    }

    @Test
    public void shareSendsTextAndDeleteRemovesNotification() throws Exception {
        deliver("title", "T1", "message", "first text");
        // Delete must cancel the notification and open nothing. Share must also cancel it and open
        // a chooser that wraps an ACTION_SEND with the message as text and the title as subject.
        action(posted().get(0), R.string.delete).actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        deliver("title", "T2", "message", "second text");
        action(posted().get(0), R.string.share_notification).actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted().isEmpty());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("second text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("T2", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void settingOffPostsNothing() throws Exception {
        // commit() writes synchronously, so the setting is in place before either message arrives.
        // Both the data message and the notification-only message must then post nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("receive_notification", false).commit();
        deliver("title", "T", "message", "text");
        deliver("gcm.n.e", "1", "gcm.notification.title", "T", "gcm.notification.body", "text");
        assertTrue(posted().isEmpty());
    }

    @Test
    public void imageMessagePostsPictureNotificationElseTextOne() throws Exception {
        // try-with-resources stops the server and restores the proxy selector even when an
        // assertion fails.
        try (LocalServer server = new LocalServer()) {
            server.files.put("/picture.png", LocalServer.png(40, 20));
            // With a fetchable picture the notification has no actions, and a big view whose
            // iv_logo holds the 40-pixel-wide image; apply inflates those RemoteViews so the
            // bitmap can be read. cancelAll clears the list so get(0) below is the next message.
            deliver("title", "With picture", "message", "text", "img_url", server.url("/picture.png"));
            Notification n = posted().get(0);
            assertNull(n.actions);
            assertNotNull(n.bigContentView);
            FrameLayout parent = new FrameLayout(app);
            ImageView picture = n.bigContentView.apply(app, parent).findViewById(R.id.iv_logo);
            assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
            manager.cancelAll();

            // A picture that cannot be fetched leaves the text notification with its two actions.
            deliver("title", "Missing picture", "message", "text", "img_url", server.url("/none.png"));
            n = posted().get(0);
            assertNull(n.bigContentView);
            assertEquals(2, n.actions.length);
        }
    }

    @Test
    public void notificationOnlyMessageAndHadithFlag() throws Exception {
        // A notification-only message still gets a share action as its first action, and its tap
        // opens NotificationActivity.
        deliver("gcm.n.e", "1", "gcm.notification.title", "Only title", "gcm.notification.body", "only body");
        Notification n = posted().get(0);
        assertEquals("only body", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.share_notification), n.actions[0].title.toString());
        assertEquals(NotificationActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A "hadith" value of "true" makes the service store the message and title in preferences.
        deliver("title", "Saved", "message", "kept text", "hadith", "true");
        assertEquals("kept text", PreferenceManager.getDefaultSharedPreferences(app).getString("saved_hadith_message", null));
        assertEquals("Saved", PreferenceManager.getDefaultSharedPreferences(app).getString("saved_hadith_title", null));
    }

    @Test
    public void notificationMessageAfterDataMessageInSameServiceIsPosted() {
        // One service instance handles both messages directly, with no broadcast. Two posted
        // notifications show the first message left nothing that suppresses the second.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "Data");
        service.onMessageReceived(new RemoteMessage(data));
        Bundle notification = new Bundle();
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.notification.body", "only body");
        service.onMessageReceived(new RemoteMessage(notification));
        assertEquals(2, posted().size());
    }

    @Test
    public void newTokenQueuesTopicSubscriptionOfPackageName() throws Exception {
        // The system creates the manifest's providers at start; the library's one sets up the default FirebaseApp.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Polls for up to about 20 seconds, idling the main looper, until the library's stored
        // topic queue names a subscription to the package name.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t1"));
        // The library keeps the subscription in its topic queue until its server takes it (none is reachable here).
        String queue = "";
        for (int i = 0; i < 2000 && !queue.contains("S!" + app.getPackageName()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            queue = app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", "");
        }
        assertTrue(queue, queue.contains("S!" + app.getPackageName()));
    }
}
