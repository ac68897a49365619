/*
 * Tests MyAzkaarListActivity, opened from MainActivity. Entries are added through
 * MyDialogFragment, which closes only when it accepts both fields. Each row has a countdown
 * counter that keeps its value within a day and resets when the stored "Date" preference names
 * another day. Deleting a row removes it from both the My_Azkar and My_Azkar_temp tables and
 * relaunches the screen. idle advances the main looper by one second so work posted or briefly
 * delayed by the screen has run before views are read.
 */
package com.allevia.quran.werd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyAzkaarListActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static MyAzkaarListActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_my_azkar).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyAzkaarListActivity a = Robolectric.buildActivity(MyAzkaarListActivity.class, intent).setup().get();
        idle();
        return a;
    }

    /** Through the add control and the dialog's keyboard action; returns whether the dialog closed. */
    private static boolean add(MyAzkaarListActivity a, String zikr, String count) {
        a.findViewById(R.id.add_zikr).performClick();
        idle();
        MyDialogFragment dialog = (MyDialogFragment) a.getFragmentManager().findFragmentByTag("fragment_edit_name");
        dialog.mNewAzkar.setText(zikr);
        dialog.mCounter.setText(count);
        dialog.mCounter.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        boolean closed = a.getFragmentManager().findFragmentByTag("fragment_edit_name") == null;
        // A refused dialog is dismissed so the next add call opens a fresh one.
        if (!closed) {
            dialog.dismiss();
            idle();
        }
        return closed;
    }

    private static TextView counter(MyAzkaarListActivity a, int row) {
        // getChildAt only reaches rows that are laid out; with two entries, rows 0 and 1 both are.
        return ((ListView) a.findViewById(R.id.listview_product)).getChildAt(row).findViewById(R.id.tv_counter);
    }

    @Test
    public void addCountAndNextDayCountersStartAgain() {
        MyAzkaarListActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.noData).getVisibility());

        // A blank count and an empty name are both refused, so only the next two adds are stored.
        assertEquals(false, add(a, "سبحان الله", " "));
        assertEquals(false, add(a, "", "3"));
        assertTrue(add(a, "سبحان الله", "3"));
        assertTrue(add(a, "الحمد لله", "5"));
        SQLiteDatabaseHandler mine = new SQLiteDatabaseHandler(a, "My_Azkar");
        // My_Azkar returns names in the order they were added.
        assertEquals(Arrays.asList("سبحان الله", "الحمد لله"), mine.getNames());
        assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());

        TextView first = counter(a, 0);
        assertEquals("3", first.getText().toString());
        // Each tap counts down by one: 3 becomes 1 after two taps.
        first.performClick();
        first.performClick();
        assertEquals("1", first.getText().toString());

        // the same day the count goes on where it was
        MyAzkaarListActivity again = Robolectric.buildActivity(MyAzkaarListActivity.class).setup().get();
        idle();
        // A new instance on the same day shows the remaining 1, not the full 3.
        assertEquals("1", counter(again, 0).getText().toString());

        // on the next day it starts again from the full count
        a.getSharedPreferences("PREFERENCE", Context.MODE_PRIVATE).edit().putString("Date", "2000-01-01").commit();
        // With "Date" set to a past day, a new instance shows each row's full count again: 3 and
        // 5.
        MyAzkaarListActivity nextDay = Robolectric.buildActivity(MyAzkaarListActivity.class).setup().get();
        idle();
        assertEquals("3", counter(nextDay, 0).getText().toString());
        assertEquals("5", counter(nextDay, 1).getText().toString());
    }

    @Test
    public void deleteRemovesTheDhikrAndReopensTheList() {
        MyAzkaarListActivity a = open();
        // Calls the dialog's callback directly, so these entries skip the dialog's input checks.
        a.onFinishUserDialog("أستغفر الله", "100");
        a.onFinishUserDialog("لا إله إلا الله", "10");
        idle();

        ((ListView) a.findViewById(R.id.listview_product)).getChildAt(0).findViewById(R.id.delete).performClick();

        // Deleting row 0 removes the first-added entry from both tables.
        assertEquals(Arrays.asList("لا إله إلا الله"), new SQLiteDatabaseHandler(a, "My_Azkar").getNames());
        assertEquals(Arrays.asList("لا إله إلا الله"), new SQLiteDatabaseHandler(a, "My_Azkar_temp").getNames());
        assertEquals(a.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        Intent reopen = shadowOf(a).getNextStartedActivity();
        assertEquals(MyAzkaarListActivity.class.getName(), reopen.getComponent().getClassName());
        // The relaunch uses exactly NEW_TASK and CLEAR_TASK, with no other flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, reopen.getFlags());
        assertTrue(reopen.getBooleanExtra("need_to_start_main_activity", false));
    }
}
