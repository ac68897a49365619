/*
 * Robolectric tests of one Hisn al-Muslim category list: opening the evening category from the
 * main screen, counting a dhikr down by taps, the vibrate switch, and sharing and copying a dhikr.
 * openEvening walks the path a user takes and checks the category code passed along, and row finds
 * a list row by how its text begins. Every test starts from openEvening and depends on the azkar
 * stored in the app's database.
 */
package com.allevia.quran.hisn_muslim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.database.DatabaseHelper;
import com.allevia.quran.reading.activity.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HisnMuslemListActivityTest {

    /**
     * Runs main-looper work due within one second, so that work posted while the list is built has
     * run before rows are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Main screen → Hisn al-Muslim → the evening category, opened with its own number. */
    private static HisnMuslemListActivity openEvening() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_hisn_muslim).performClick();
        Intent toHisn = shadowOf(main).getNextStartedActivity();
        HisnMuslemActivity hisn = Robolectric.buildActivity(HisnMuslemActivity.class, toHisn).setup().get();
        // c2 must show entry 1 of azkar_title and, when tapped, send code 2, so a title's index in
        // that array is one less than its category code.
        TextView c2 = hisn.findViewById(R.id.c2);
        assertEquals(hisn.getResources().getStringArray(R.array.azkar_title)[1], c2.getText().toString());
        c2.performClick();
        Intent toList = shadowOf(hisn).getNextStartedActivity();
        assertEquals(HisnMuslemListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(2, toList.getIntExtra("code", 0));
        HisnMuslemListActivity list = Robolectric.buildActivity(HisnMuslemListActivity.class, toList).setup().get();
        idle();
        return list;
    }

    /**
     * Searches only the rows the ListView has laid out as children, not every adapter item; if no
     * row's text starts with the given text, it throws an AssertionError naming that text.
     */
    private static View row(HisnMuslemListActivity a, String startsWith) {
        ListView lv = a.findViewById(R.id.listview_product);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_product_name)).getText().toString().startsWith(startsWith)) {
                return row;
            }
        }
        throw new AssertionError("no row " + startsWith);
    }

    @Test
    public void categoryListsItsAzkarAndATapCountsDown() {
        HisnMuslemListActivity a = openEvening();
        assertEquals(a.getResources().getStringArray(R.array.azkar_title)[1],
                ((TextView) a.findViewById(R.id.hisn_title)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.noData).getVisibility());
        // The evening category holds 4 azkar in the database.
        assertEquals(4, ((ListView) a.findViewById(R.id.listview_product)).getAdapter().getCount());

        View row = row(a, "أعوذ بكلمات الله التامات");
        TextView counter = row.findViewById(R.id.tv_counter);
        ProgressBar bar = row.findViewById(R.id.barTimer);
        // The counter starts at the full count of 3 and goes down by one per tap while the bar
        // goes up: after 3 taps the counter shows 0 and the progress is 3.
        assertEquals("3", counter.getText().toString());
        for (int i = 0; i < 3; i++) counter.performClick();
        assertEquals("0", counter.getText().toString());
        assertEquals(3, bar.getProgress());
        counter.performClick(); // at 0 the next tap starts again from the full count
        assertEquals("3", counter.getText().toString());
        // The reset also brings the bar back from 3 to 0.
        assertEquals(0, bar.getProgress());

        // every category of the title list has azkar in the copied database
        DatabaseHelper db = new DatabaseHelper(a);
        // Each code from 1 to 30 is checked on its own with the code as the message, so a failure
        // names the empty category.
        for (int code = 1; code <= 30; code++) {
            assertFalse("category " + code, db.getListProduct(code).isEmpty());
        }
    }

    @Test
    public void vibrateSwitchIsKeptAndTapsVibrateOnlyWhenOn() {
        HisnMuslemListActivity a = openEvening();
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // The switch is off by default, so this tap counts down but the shadow vibrator reports no
        // vibration.
        row(a, "أعوذ بكلمات الله").findViewById(R.id.tv_counter).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());

        ((SwitchCompat) a.findViewById(R.id.vibrate_mode)).setChecked(true);
        // The switch stores its state at once, checked here before any idling; after idling the
        // row is looked up again instead of reusing the old view.
        assertTrue(PreferenceUtil.get_daily_vibrate_mode_status(a));
        idle();
        TextView counter = row(a, "أعوذ بكلمات الله").findViewById(R.id.tv_counter);
        // The counter is back at the full 3 even though one tap was made before the switch.
        assertEquals("3", counter.getText().toString()); // new rows after the switch
        counter.performClick();
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void shareAndCopyADhikr() {
        HisnMuslemListActivity a = openEvening();
        View row = row(a, "أعوذ بكلمات الله التامات");
        String text = ((TextView) row.findViewById(R.id.tv_product_name)).getText().toString();

        row.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text must begin with the dhikr and a blank line; what follows is not checked.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(text + "\n\n"));

        row.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts exactly the shown text on the clipboard, with nothing added, unlike share.
        assertEquals(text, clipboard.getText().toString());
    }
}
