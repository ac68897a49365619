/*
 * Tests activity b using sound files that SoundFiles writes to mounted storage, 114 of them in
 * setUp. Each check reads the data source set on b's mediaPlayer through its shadow.
 * Activity_offline starts b for a result, and b saves saved_audio_index and saved_media_position
 * in default SharedPreferences; the list reads them back to start b again. Further tests drive b
 * through a favourites group with and without loop, and check the result codes it finishes with.
 */
package com.solravia.data.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.allevia.khalifa.R;
import com.allevia.quran.Activity_offline;
import com.allevia.quran.SoundFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class bTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() throws Exception {
        SoundFiles.mountStorage();
        SoundFiles.write(app, 114);
        SoundFiles.namePlayedSourcesByContent();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static DataSource playing(b player) {
        // Returns the source most recently set on b's mediaPlayer.
        return shadowOf(player.mediaPlayer).getDataSource();
    }

    private static Activity_offline openList() {
        Activity_offline list = Robolectric.setupActivity(Activity_offline.class);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void playsTheSuraFromTheSoundFileAndTheListResumesIt() {
        Activity_offline list = openList();
        ListView rows = list.findViewById(R.id.lvVideo);
        // Clicking row 1 starts b for a result, and b plays sound 2, as the data-source check
        // shows.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 0);
        Intent start = shadowOf(list).getNextStartedActivityForResult().intent;

        ActivityController<b> c = Robolectric.buildActivity(b.class, start).setup();
        // Five seconds of looper time give the saved position of 5000 ms checked below.
        idle(5);
        assertEquals(DataSource.toDataSource(SoundFiles.content(2)), playing(c.get()));
        assertTrue(c.get().mediaPlayer.isPlaying());
        c.get().onBackPressed();
        // The full teardown after back leaves index 2 and position 5000 in preferences.
        c.pause().stop().destroy();
        assertEquals(2, prefs.getInt("saved_audio_index", 0));
        assertEquals(5000, prefs.getInt("saved_media_position", 0));
        // Result code 1 is the code b finishes with after btnstop, as the last test shows.
        shadowOf(list).receiveResult(start, 1, null);
        list.onBackPressed();

        // The next start of the list resumes the sura where it stopped.
        list = openList();
        // The reopened list starts b at once, passing the saved index in STREAM1 and the saved
        // position.
        Intent resume = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(2, resume.getIntExtra("STREAM1", 0));
        assertEquals(5000, resume.getIntExtra("saved_media_position", 0));
        c = Robolectric.buildActivity(b.class, resume).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(SoundFiles.content(2)), playing(c.get()));
        assertEquals(5000, c.get().mediaPlayer.getCurrentPosition());

        // Unless autostart is off.
        prefs.edit().putBoolean("autostart", false).commit();
        // Old started intents are cleared so the null check sees only what the new list starts;
        // with autostart false it starts nothing.
        shadowOf(list).clearNextStartedActivities();
        assertNull(shadowOf(openList()).getNextStartedActivityForResult());
    }

    @Test
    public void goesOnThroughTheGroupItCameFromAsLoopAllows() {
        // The Morning group lists entries "0" and "2"; the checks show them played as sounds 1 and
        // 3.
        prefs.edit().putString("favoriteGroupsMorning", "[\"0\",\"2\"]").commit();
        Intent start = new Intent(app, b.class).putExtra("STREAM1", 1).putExtra("newGroupID", 1)
                .putExtra("SelectedItem", "Morning");
        b player = Robolectric.buildActivity(b.class, start).setup().get();
        idle(1);
        assertEquals(DataSource.toDataSource(SoundFiles.content(1)), playing(player));
        idle(60);
        // After a minute the next group entry, sound 3, is set and its index is saved.
        assertEquals(DataSource.toDataSource(SoundFiles.content(3)), playing(player));
        assertEquals(3, prefs.getInt("saved_audio_index", 0));
        // The end of the group: it stops there, or with loop on starts it again.
        idle(60);
        // At the group's end with loop off, b stays on sound 3.
        assertEquals(DataSource.toDataSource(SoundFiles.content(3)), playing(player));
        // With loop on, skipping past the end wraps to sound 1, and btnnext then moves on to sound
        // 3.
        player.loop = true;
        player.skipToNext();
        idle(1);
        assertEquals(DataSource.toDataSource(SoundFiles.content(1)), playing(player));
        player.findViewById(R.id.btnnext).performClick();
        idle(1);
        assertEquals(DataSource.toDataSource(SoundFiles.content(3)), playing(player));
    }

    @Test
    public void closesWithTheListWhenTheOnlinePlayerStarts() {
        b player = Robolectric.buildActivity(b.class, new Intent(app, b.class).putExtra("STREAM1", 114)).setup().get();
        // This broadcast makes b finish with result code 2, while btnstop makes it finish with
        // code 1.
        app.sendBroadcast(new Intent("finish_activity_offline_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertEquals(2, shadowOf(player).getResultCode());

        player = Robolectric.buildActivity(b.class, new Intent(app, b.class).putExtra("STREAM1", 114)).setup().get();
        player.findViewById(R.id.btnstop).performClick();
        assertTrue(player.isFinishing());
        assertEquals(1, shadowOf(player).getResultCode());
    }
}
