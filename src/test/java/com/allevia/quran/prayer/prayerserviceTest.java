/*
 * Robolectric tests of prayerservice, started with the prayerIndex and message extras that
 * PrayerReceiver sends. They check which athan asset plays and the foreground notification with
 * the PrayerActivity it opens. They also cover vibration under a silent ringer, dragging or
 * tapping the overlay, and the binder handed to PrayerReceiver's connection. `setUp` makes the
 * shadow media player tell assets apart and lets them start. `start` creates the service and
 * delivers one start command. `asset` builds the data source that a named asset should produce.
 */
package com.allevia.quran.prayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allevia.khalifa.R;
import com.allevia.quran.common.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class prayerserviceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Name a descriptor by its offset in the package, so each asset has its own data source.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        // Every data source is reported as 3000 ms long with no preparation delay, so playback can
        // start at once and isPlaying can be checked.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private prayerservice start(int index, String message) {
        Intent i = new Intent(app, prayerservice.class).putExtra("prayerIndex", index).putExtra("message", message);
        // Creates the service and delivers one start command with flags 0 and start id 1,
        // returning the service for its public fields.
        return Robolectric.buildService(prayerservice.class, i).create().startCommand(0, 1).get();
    }

    /**
     * Opens the asset only to read its start offset, producing the same "apk@offset" key that the
     * transform in setUp gives the service's player; try-with-resources closes the descriptor.
     */
    private DataSource asset(String name) throws Exception {
        try (android.content.res.AssetFileDescriptor afd = app.getAssets().openFd(name)) {
            return DataSource.toDataSource("apk@" + afd.getStartOffset());
        }
    }

    @Test
    public void fajrPlaysAthanFagrAndNotificationOpensPrayerActivity() throws Exception {
        prayerservice s = start(1, "حان الآن ميقات صلاة\nالفجر");
        // prayerIndex 1 selects the Fajr athan file.
        assertEquals(asset("athanFagr.mp3"), shadowOf(s.mediaPlayer).getDataSource());
        assertTrue(s.mediaPlayer.isPlaying());

        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals("حان الآن ميقات صلاة\nالفجر", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's content intent is expected to open PrayerActivity; that screen's text
        // should contain the first and last entries of getTimes, Fajr and Isha.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PrayerActivity.class.getName(), open.getComponent().getClassName());
        PrayerActivity screen = Robolectric.buildActivity(PrayerActivity.class, open).setup().get();
        String shown = ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains(PrayerUtil.getTimes(screen).get(0)) && shown.contains(PrayerUtil.getTimes(screen).get(6)));

        // Any other prayer plays athan.mp3.
        assertEquals(asset("athan.mp3"), shadowOf(start(4, "Asr").mediaPlayer).getDataSource());
    }

    @Test
    public void silentRingerVibratesUnlessAthanInSilentModeIsOn() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        prayerservice s = start(1, "Fajr");
        assertNull(s.mediaPlayer);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // With the athan-in-silent preference on, a new start plays even though the ringer is
        // still silent.
        PreferenceUtil.setAthan_silent_Pref(app, true);
        assertTrue(start(1, "Fajr").mediaPlayer.isPlaying());
    }

    /** A touch at raw height rawY over the overlay, which follows the finger, so it lands at y 10 in the view. */
    private static MotionEvent touch(int action, float rawY) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, 10, rawY, 0);
        // Shifts only the view-local y to 10 and leaves the raw y as given, so the service has to
        // move the overlay by raw coordinates.
        e.offsetLocation(0, 10 - rawY);
        return e;
    }

    @Test
    public void draggingOverlayMovesItAndATapDismissesIt() {
        // Overlay permission is granted so the service adds its overlay view.
        ShadowSettings.setCanDrawOverlays(true);
        prayerservice s = start(1, "Fajr");
        // Down at raw 100 and up at raw 400 is a drag of 300 px, so the window y becomes 300;
        // playback goes on because a drag is not a tap.
        s.overlayView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
        s.overlayView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400));
        s.overlayView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, s.overlayParams.y);
        assertTrue(s.mediaPlayer.isPlaying());

        // Down and up at the same raw point count as a tap, which makes the service stop itself.
        s.overlayView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400));
        s.overlayView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void boundServiceReachesPrayerReceiversConnection() {
        // Created without a start command, so only binding is exercised; the binder from onBind,
        // fed to the receiver's connection with a null name, must yield the same service instance.
        prayerservice s = Robolectric.buildService(prayerservice.class).create().get();
        PrayerReceiver receiver = new PrayerReceiver();
        receiver.serviceConnection.onServiceConnected(null, s.onBind(new Intent()));
        assertSame(s, receiver.player);
    }
}
