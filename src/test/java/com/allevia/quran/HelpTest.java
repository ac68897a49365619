/*
 * Drives the Help screen's sound-file check in Robolectric. Each test sets up storage, opens Help,
 * clicks the check button and idles the main looper, then reads the found and validation texts and
 * sees which buttons show. With a written file the check passes and the test button starts the
 * screen's media player. With no file, or with the file's first entry corrupted, the check fails
 * and the download button is offered instead.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.allevia.khalifa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        SoundFiles.mountStorage();
        // Runs each AsyncTask's background step at once on the calling thread, so the check
        // started by a click has already finished when the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        SoundFiles.namePlayedSourcesByContent();
    }

    private Help checkFiles() {
        Help help = Robolectric.setupActivity(Help.class);
        help.findViewById(R.id.check_sound_files).performClick();
        // Runs what the check posted to the main thread, so the status texts are set before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return help;
    }

    private static String text(Help help, int id) {
        return ((TextView) help.findViewById(id)).getText().toString();
    }

    @Test
    public void findsValidatesAndTestPlaysTheSoundFile() throws Exception {
        SoundFiles.write(RuntimeEnvironment.getApplication(), 114);
        Help help = checkFiles();
        assertEquals(help.getString(R.string.sound_files_found), text(help, R.id.help_check_sound_files));
        assertEquals(help.getString(R.string.sound_files_ok), text(help, R.id.help_validate_sound_files));
        Button test = help.findViewById(R.id.test_sound_files);
        assertEquals(View.VISIBLE, test.getVisibility());

        test.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(help.getString(R.string.sound_is_being_tested), test.getText().toString());
        assertEquals(true, help.mediaPlayer.isPlaying());
        // The player must have been handed the source that SoundFiles.content(1) names, not merely
        // some source.
        assertEquals(DataSource.toDataSource(SoundFiles.content(1)), shadowOf(help.mediaPlayer).getDataSource());
    }

    @Test
    public void missingOrCorruptSoundFileFailsTheCheck() throws Exception {
        Help help = checkFiles();
        assertEquals(help.getString(R.string.sound_files_Not_found), text(help, R.id.help_check_sound_files));

        File f = SoundFiles.write(RuntimeEnvironment.getApplication(), 114);
        SoundFiles.corruptFirstEntry(f);
        // A new Help is opened, so this check's texts are not the ones left over from the first
        // check.
        help = checkFiles();
        assertEquals(help.getString(R.string.text_validation_failed), text(help, R.id.help_validate_sound_files));
        assertEquals(View.VISIBLE, help.findViewById(R.id.download_sound_files).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.test_sound_files).getVisibility());
    }
}
