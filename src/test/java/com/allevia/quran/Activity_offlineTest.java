/*
 * Exercises the sura list screen under Robolectric: each test opens Activity_offline, idles the
 * main looper, then drives the list, search field, buttons or dialogs and checks the started
 * intents or the default SharedPreferences. Preferences persist while one test reopens the
 * activity, which lets favouriteGroups carry a group from one phase into the next. Tests that must
 * reach the player write the sound files first; without them a tap offers the download screen
 * instead.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allevia.khalifa.R;
import com.solravia.data.google.b;
import com.solravia.data.google.da;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Activity_offlineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same default preferences the activity uses, so tests can assert the raw strings it
     * stores.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        SoundFiles.mountStorage();
    }

    /**
     * Idling runs the work posted during setup, so the list and spinner are filled before any
     * assertion.
     */
    static Activity_offline open() {
        Activity_offline a = Robolectric.setupActivity(Activity_offline.class);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * performItemClick needs a row view, so a fresh one is built from the adapter; the id passed
     * is always 0.
     */
    static void tap(Activity_offline a, int row) {
        ListView list = a.findViewById(R.id.lvVideo);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    static ListView list(Activity_offline a) {
        return a.findViewById(R.id.lvVideo);
    }

    @SuppressWarnings("unchecked")
    static String row(Activity_offline a, int row) {
        // Adapter items are maps, and the "First" key holds the displayed sura name.
        return ((Map<String, String>) list(a).getAdapter().getItem(row)).get("First");
    }

    @Test
    public void listsThe114SurasAndSearchNarrowsThem() {
        Activity_offline a = open();
        assertEquals(114, list(a).getAdapter().getCount());
        // Index 113 is the last of the 114 rows.
        assertEquals("An-Nas", row(a, 113));
        EditText search = a.findViewById(R.id.simpleSearchView);
        // "baqara" matches "Al-Baqarah" despite the capital letter, so the filter ignores case.
        search.setText("baqara");
        assertEquals(1, list(a).getAdapter().getCount());
        assertEquals("Al-Baqarah", row(a, 0));
        search.setText("no such sura");
        assertEquals(0, list(a).getAdapter().getCount());
    }

    @Test
    public void tappingASuraStartsThePlayer() throws Exception {
        SoundFiles.write(app, 114);
        Activity_offline a = open();
        ((EditText) a.findViewById(R.id.simpleSearchView)).setText("imran");
        tap(a, 0);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(b.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        // The filtered row is 0, yet the extra is 3, Al-Imran's place among the 114 suras counted
        // from 1, so the extra does not follow the visible row.
        assertEquals(3, started.intent.getIntExtra("STREAM1", 0));
        // Group 0 is "All suras", the first entry of the favoriteGroups list.
        assertEquals(0, started.intent.getIntExtra("newGroupID", -1));
    }

    @Test
    public void withoutTheSoundFileATapOffersTheDownload() {
        Activity_offline a = open();
        tap(a, 0);
        // No player is started before the user answers the download dialog.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog opens the download screen and closes this one.
        assertEquals(da.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteGroups() throws Exception {
        SoundFiles.write(app, 114);
        // Create a group: an empty title is refused.
        Activity_offline a = open();
        a.findViewById(R.id.addFavoriteGroup).performClick();
        a.getFragmentManager().executePendingTransactions();
        View dialog = a.getFragmentManager().findFragmentByTag("fragment_edit_name").getView();
        dialog.findViewById(R.id.confirm).performClick();
        // An empty title leaves favoriteGroups unset.
        assertNull(prefs.getString("favoriteGroups", null));
        ((EditText) dialog.findViewById(R.id.group_title)).setText("Morning");
        dialog.findViewById(R.id.confirm).performClick();
        assertEquals("[\"All suras\",\"Morning\"]", prefs.getString("favoriteGroups", null));
        // Saving a group finishes the activity, so each later phase opens a new instance, which
        // still selects "Morning".
        assertTrue(a.isFinishing());

        // The new group is empty: add Al-Fatihah and Al-Imran with the MultiSpinner.
        a = open();
        assertEquals("Morning", Activity_offline.spinner.getSelectedItem().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.addSuar).getVisibility());
        a.findViewById(R.id.addSuar).performClick();
        ShadowAlertDialog suras = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Items 0 and 2 are stored as the strings "0" and "2".
        suras.clickOnItem(0);
        suras.clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[\"0\",\"2\"]", prefs.getString("favoriteGroupsMorning", null));

        // Play from the group.
        a = open();
        assertEquals(2, list(a).getAdapter().getCount());
        tap(a, 1);
        Intent player = shadowOf(a).getNextStartedActivityForResult().intent;
        // Row 1 of the group is stored index 2, and 2 + 1 gives 3, the same numbering as the
        // unfiltered tap.
        assertEquals(3, player.getIntExtra("STREAM1", 0));
        // Group id 1 is the position of "Morning" in favoriteGroups.
        assertEquals(1, player.getIntExtra("newGroupID", 0));
        assertEquals("Morning", player.getStringExtra("SelectedItem"));

        // Remove Al-Fatihah from it.
        list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.img_songs_fav).performClick();
        // The favourite icon on a row removes that sura from the group at once.
        assertEquals("[\"2\"]", prefs.getString("favoriteGroupsMorning", null));

        // Delete the group.
        a = open();
        assertEquals(1, list(a).getAdapter().getCount());
        a.findViewById(R.id.removeGroup).performClick();
        assertEquals("[\"All suras\"]", prefs.getString("favoriteGroups", null));
        // Deleting a group removes both its title and its sura list, and the selection falls back
        // to group 0.
        assertNull(prefs.getString("favoriteGroupsMorning", null));
        assertEquals(0, prefs.getInt("newGroupID", -1));
    }
}
