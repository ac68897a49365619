/*
 * Tests how activity da starts, depending on the sound files on mounted storage. With none
 * written, da starts service d; once d's start command has run, da's status text shows
 * install_from_market and a tap opens the store page. With one file written, no service is started
 * and the status stays hidden. After SPLASH_DURATION, da starts Activity_offline and finishes.
 */
package com.solravia.data.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.allevia.khalifa.R;
import com.allevia.quran.Activity_offline;
import com.allevia.quran.SoundFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class daTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SoundFiles.mountStorage();
    }

    @Test
    public void withoutTheSoundFileTheDownloadIsRefusedForWantOfALicence() {
        // The downloader service d, bound and started as Android would.
        ServiceController<d> service = Robolectric.buildService(d.class).create();
        // Registers d's binder so binding to d from the app returns this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, d.class), service.get().onBind(null));

        da screen = Robolectric.setupActivity(da.class);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(d.class.getName(), start.getComponent().getClassName());
        // The intent da started is given to d's onStartCommand with startId 1; idling delivers
        // what d posts back.
        service.withIntent(start).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        TextView status = screen.findViewById(R.id.statusText);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(app.getString(R.string.install_from_market), status.getText().toString());
        // Tapping the message opens the app's store page.
        status.performClick();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void withTheSoundFileItGoesOnToTheListAfterTheSplash() throws Exception {
        SoundFiles.write(app, 1);
        da screen = Robolectric.setupActivity(da.class);
        // With a sound file present, nothing is started and the status stays hidden until the
        // splash ends.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(View.GONE, screen.findViewById(R.id.statusText).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Advancing by exactly SPLASH_DURATION is enough for da to start Activity_offline and
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(screen.SPLASH_DURATION));
        assertEquals(Activity_offline.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
