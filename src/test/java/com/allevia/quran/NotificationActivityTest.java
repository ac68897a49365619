/*
 * Opens NotificationActivity from an intent with title, message and img_url extras, and checks
 * what it does. Share opens a chooser with an ACTION_SEND carrying the title and text. An intent
 * without extras finishes the screen and starts SplashActivity. Offline translation shows the
 * no-connection text but still shares the original message. A picture URL served by LocalServer is
 * loaded into the image view.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import com.allevia.khalifa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * imgUrl may be null or empty; the tests pass both, and a server URL when a picture is wanted.
     */
    private NotificationActivity open(String imgUrl) {
        Intent intent = new Intent(app, NotificationActivity.class)
                .putExtra("title", "Title").putExtra("message", "Message text").putExtra("img_url", imgUrl);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    private Intent sharedIntent(NotificationActivity activity) {
        // Fails unless the last started activity is a chooser, then unwraps the intent it offers.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsTitleAndText() {
        NotificationActivity activity = open(null);
        activity.findViewById(R.id.hadith_share).performClick();
        Intent send = sharedIntent(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutExtrasGoesToAppStart() {
        // No extras at all: the screen must finish itself and hand over to SplashActivity.
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void translateOfflineSaysSoAndShareKeepsOriginal() {
        // A null active network makes the device look offline before the screen opens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        NotificationActivity activity = open("");
        activity.findViewById(R.id.hadith_translate_fr).performClick();
        assertEquals(app.getString(R.string.no_internet_connection),
                ((TextView) activity.findViewById(R.id.hadith_message)).getText().toString());
        activity.findViewById(R.id.hadith_share).performClick();
        // The shared text must still be the original message, not the no-connection text now
        // shown.
        assertEquals("Message text", sharedIntent(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsPictureFromImageUrl() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.files.put("/picture.png", LocalServer.png(40, 20));
            NotificationActivity activity = open(server.url("/picture.png"));
            ImageView picture = activity.findViewById(R.id.hadith_image);
            // The picture loads off the main thread, so this polls for up to about 20 seconds and
            // idles the looper each turn to apply what the loader posts back.
            for (int i = 0; i < 2000 && picture.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(View.VISIBLE, picture.getVisibility());
            assertTrue(picture.getDrawable() != null);
        }
    }
}
