/*
 * Robolectric tests of how the app starts and of its home screen. The splash picks the welcome
 * slides or the home screen from the first-launch flag that ExtraPreferenceManager keeps, and
 * skipping the slides clears that flag. The home screen shows a Hijri date moved by the stored
 * adjustment, and the floating menu and setting switches are checked against the screens and
 * preference keys they reach. Each test builds its own activities and reads the next started
 * intent from the shadows instead of launching it.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The application that every test reads preferences and started intents from; the first test
     * relies on the first-launch flag still holding its default here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchOpensTheWelcomeSlides() {
        // No flag has been stored, so the welcome slides must already be started once setup
        // returns, with no waiting, unlike the later-launch test.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipClearsTheFirstLaunchFlagAndOpensTheHomeScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.btn_skip).performClick();
        assertFalse(new ExtraPreferenceManager(app).isFirstTimeLaunch());
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesFromTheSplashToTheHomeScreen() throws InterruptedException {
        // Storing false before the splash is built sends it down the later-launch path.
        new ExtraPreferenceManager(app).setFirstTimeLaunch(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        // The splash starts the home screen only after some delay, so the shadow is polled every
        // 100 ms for up to 20 s (20_000_000_000 ns); if nothing starts in that time, next stays
        // null and assertNotNull fails.
        for (long end = System.nanoTime() + 20_000_000_000L; next == null && System.nanoTime() < end; ) {
            Thread.sleep(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeScreenShowsTheHijriDateMovedByTheAdjustment() {
        SystemClock.setCurrentTimeMillis(12 * 3600 * 1000L); // noon of 1 January 1970, 22 Shawwal 1389
        // With the clock set to the day named above, an adjustment of 1 moves the shown day from
        // 22 to 23; the expected text also fixes the format "Month day, year AH".
        PreferenceUtil.setdateAdjustment(app, 1);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Shawwal 23, 1389 AH", ((TextView) home.findViewById(R.id.hijri_date)).getText().toString());
    }

    @Test
    public void floatingMenuItemsOpenTheirScreens() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the spinner reports its choice at layout, as on a device
        try {
            MainActivity3 home = Robolectric.buildActivity(MainActivity3.class).setup().get();
            String[][] items = {{"Settings", Setting.class.getName()}, {"Share", Share.class.getName()},
                    {"Contact us", Email.class.getName()}, {"Help", Help.class.getName()}};
            for (String[] item : items) {
                // The menu is opened again for every item, and the looper is idled so its views
                // exist before they are searched by text.
                home.findViewById(R.id.fav).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                ArrayList<View> found = new ArrayList<>();
                home.getWindow().getDecorView().findViewsWithText(found, item[0], View.FIND_VIEWS_WITH_TEXT);
                ((View) found.get(found.size() - 1).getParent()).performClick();
                Intent next = shadowOf(home).getNextStartedActivity();
                assertEquals(item[0], item[1], next == null ? null : next.getComponent().getClassName());
            }
        } finally {
            // Cleared in finally so that later tests get the default spinner behaviour even if an
            // assertion fails.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    @Test
    public void settingSwitchesAreStoredUnderTheKeysTheirReadersUse() {
        Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
        // The test expects each switch to start checked, so one click stores false; the reads
        // default to true, so only a stored false passes. The keys, including the capital in
        // "Shuffle", must match the keys the readers use.
        setting.findViewById(R.id.autostart).performClick();
        setting.findViewById(R.id.receive_notification).performClick();
        setting.findViewById(R.id.shuffle).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("autostart", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("receive_notification", true));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("Shuffle", true));
        assertFalse(setting.findViewById(R.id.loop).isEnabled());
    }
}
