/*
 * Robolectric tests of the online player screen b_q_online and its service c_q_online, run against
 * a LocalServer that holds four 4000-byte files for maher. setUp creates one service, makes
 * bindService hand out that service's binder, and makes the shadow MediaPlayer fetch each source
 * over HTTP. deliver passes every service start the screen makes to that same instance in order,
 * and play builds the screen with the intent the sura list would send. Tests then drive buttons,
 * notification actions, network loss and the back key, and check server requests, playing state,
 * titles, and what gets started or released.
 */
package com.allevia.quran.lestining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media.session.MediaButtonReceiver;

import com.allevia.khalifa.R;
import com.allevia.quran.LocalServer;
import com.allevia.quran.MainActivity;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

/** The online player screen and its service, streaming maher's suras from a local server. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlayerTest {
    private LocalServer server;
    private c_q_online service;
    /**
     * Raised before every onStartCommand so each start gets a new id, as starts from the system
     * would.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // Only these four files exist, matching "Suralist" 1,18,36,55: list index 0 is 001, 1 is
        // 018, 2 is 036 and 3 is 055.
        for (String n : new String[]{"001", "018", "036", "055"}) {
            server.files.put("/maher/" + n + ".mp3", new byte[4000]);
        }
        // the shadow player "streams": it reads the address from the server, a second per 1000 bytes
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Picks the one server address the source equals; for any other source the address
            // stays null, opening it fails in the try, and null is returned.
            String address = null;
            for (String n : new String[]{"001", "018", "036", "055"}) {
                if (source.equals(DataSource.toDataSource(server.url("/maher/" + n + ".mp3")))) {
                    address = server.url("/maher/" + n + ".mp3");
                }
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
                // A reply other than 200 also yields null. Otherwise the whole body is read, so
                // the request is logged on the server, and its size becomes the duration in ms:
                // 4000 bytes give 4000 ms.
                if (c.getResponseCode() != 200) return null;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    byte[] b = new byte[1024];
                    for (int n; (n = in.read(b)) != -1; ) bytes.write(b, 0, n);
                }
                return new ShadowMediaPlayer.MediaInfo(bytes.size(), 0);
            } catch (Exception e) {
                return null;
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // Only create() is run; starts reach the service through deliver, never through
        // Robolectric's start.
        service = Robolectric.buildService(c_q_online.class).create().get();
        // Any bind to c_q_online returns the binder of this same instance, so the screen and the
        // tests act on one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c_q_online.class), service.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Hands the service what the screen started, as the system would. */
    private void deliver() {
        // Idles first so starts posted by the screen are made, then idles after each start so its
        // work runs before the next one is handed over; it stops when no started service is left.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            service.onStartCommand(i, 0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the player on maher's sura at that place of his list, as his sura list does. */
    private b_q_online play(int aya) {
        b_q_online player = Robolectric.buildActivity(b_q_online.class, intent(aya)).setup().get();
        deliver();
        return player;
    }

    private Intent intent(int aya) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), b_q_online.class);
        intent.putExtra("RecitesName", "Maher Al-Muaiqly");
        intent.putExtra("RecitesServer", "maher");
        // RecitesAYA is an index into this list, not a sura number: play(1) gives sura 18,
        // Al-Kahf, as the request and title in the first test show.
        intent.putExtra("Suralist", "1,18,36,55");
        intent.putExtra("SDPath", RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/quran_online/");
        // Points at the local server, so the service's requests take the form /maher/NNN.mp3.
        intent.putExtra("Web_link", server.url("/maher"));
        intent.putExtra("RecitesAYA", aya);
        return intent;
    }

    private static String title(b_q_online player) {
        return ((TextView) player.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void streamsPausesSkipsAndGoesBackToMain() {
        b_q_online player = play(1);

        assertTrue(player.serviceBound_online);
        assertTrue(server.requests.contains("GET /maher/018.mp3"));
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(getString(R.string.playing), ((TextView) player.findViewById(R.id.ld)).getText().toString());
        assertEquals("الكهفAl-Kahf", ((TextView) player.findViewById(R.id.title)).getText().toString());

        // While playing, this button pauses; deliver passes on whatever the click started before
        // the state is read.
        player.btnplay.performClick();
        deliver();
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(getString(R.string.paused), ((TextView) player.findViewById(R.id.ld)).getText().toString());

        // the button that plays the next sura shows the next art
        assertEquals(player.getDrawable(R.drawable.ic_skip_next_black_18dp).getConstantState(), player.btnnext.getDrawable().getConstantState());
        // Next moves from index 1 to 2, so 036.mp3 is fetched.
        player.btnnext.performClick();
        deliver();
        assertEquals(2, service.currentSongIndex);
        assertTrue(server.requests.contains("GET /maher/036.mp3"));
        assertTrue(service.mediaPlayer.isPlaying());

        // Both clicks come before one deliver, and their starts are handed over in order: index 2
        // goes to 1 and then to 0, so 001.mp3 is fetched.
        player.btnprev.performClick();
        player.btnprev.performClick();
        deliver();
        assertEquals(0, service.currentSongIndex);
        assertTrue(server.requests.contains("GET /maher/001.mp3"));

        player.findViewById(R.id.layout_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getSupportFragmentManager().findFragmentByTag("Timepickerdialog") != null);

        // back while playing: "yes" leaves the sound playing and brings the main menu forward
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());

        // the notification's stop: the service asks the screen to go back to the main menu
        service.onStartCommand(new Intent("com.allevia.quran.ACTION_STOP_Online"), 0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertEquals(2, shadowOf(player).getResultCode());
    }

    @Test
    public void aSuraPickedWhileAnotherPlaysIsTheOneThatPlays() {
        play(1);
        assertTrue(service.mediaPlayer.isPlaying());
        // A second screen opened at index 2 while index 1 plays must switch the service to 036 and
        // show Ya-Sin's title.
        b_q_online second = play(2);
        assertEquals(2, service.currentSongIndex);
        assertTrue(server.requests.contains("GET /maher/036.mp3"));
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals("يسYa-Sin", title(second));
    }

    @Test
    public void notificationTapOpensThePlayerOnWhatPlays() {
        play(1).btnnext.performClick();
        deliver();
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(c_q_online.NOTIFICATION_ID);
        // The notification's content intent, after next has moved to index 2, opens a new screen
        // that must join the running sound, so 036.mp3 is requested only once.
        b_q_online opened = Robolectric.buildActivity(b_q_online.class, shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        deliver();
        assertEquals(2, service.currentSongIndex);
        assertTrue(service.mediaPlayer.isPlaying());
        // the sound goes on: the sura is not fetched again
        assertEquals(1, Collections.frequency(server.requests, "GET /maher/036.mp3"));
        assertEquals("يسYa-Sin", title(opened));
    }

    @Test
    public void playAfterAStreamFailedPlaysAndTheSessionTakesMediaButtons() {
        play(1);
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // The network is taken away only while the stream error is raised and then given back, so
        // the error happens with no network before the notification's play is sent.
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(service.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(network).setActiveNetworkInfo(connected);
        // the notification's play
        service.onStartCommand(new Intent("com.allevia.quran.ACTION_PLAY_Online"), 0, ++startId);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(service.mediaSession.isActive());
    }

    @Test
    public void stopBeforeTheScreenIsBoundStopsTheService() {
        // Only create() runs, so the screen is not yet bound when stop is pressed; the service
        // must still stop itself.
        b_q_online player = Robolectric.buildActivity(b_q_online.class, intent(1)).create().get();
        assertFalse(player.serviceBound_online);
        player.btnstop.performClick();
        deliver();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aSleepTimerEndsWithTheScreen() {
        ActivityController<b_q_online> screen = Robolectric.buildActivity(b_q_online.class, intent(1)).setup();
        deliver();
        screen.get().findViewById(R.id.layout_timer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) screen.get().getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        Calendar in2Minutes = Calendar.getInstance();
        in2Minutes.add(Calendar.MINUTE, 2);
        // The current hour and minute two minutes ahead are passed as the chosen time, so the
        // timer would fall inside the 3 minutes idled below; no service start may come after the
        // screen is stopped and destroyed.
        picker.getOnTimeSetListener().onTimeSet(picker, in2Minutes.get(Calendar.HOUR_OF_DAY), in2Minutes.get(Calendar.MINUTE), 0);

        screen.get().btnstop.performClick();
        screen.pause().stop().destroy();
        deliver();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void backWithNoNetworkLetsGoOfTheServiceAndReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        // With no network before the screen opens, its title shows the network_problem text.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityController<b_q_online> screen = Robolectric.buildActivity(b_q_online.class, intent(1)).setup();
        deliver();
        assertEquals(getString(R.string.network_problem), title(screen.get()));

        screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.pause().stop().destroy();
        // After back and destroy, the screen must hold no service binding and no receiver for
        // "finish_activity_online_action".
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("finish_activity_online_action")).isEmpty());
    }

    @Test
    public void mediaButtonReachesThePlayerService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // MediaButtonReceiver passes the key on as a service start with ACTION_MEDIA_BUTTON, and
        // the started component must be c_q_online.
        new MediaButtonReceiver().onReceive(app, key);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(c_q_online.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_MEDIA_BUTTON, started.getAction());
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
