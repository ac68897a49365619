/*
 * Robolectric tests that drive the reciters screen through the static `view_pager` and `adapter`
 * on `RecitersTabsActivity`, so each helper call reaches the activity built last in its test.
 * `list` picks a tab, runs pending main-looper work so that tab's fragment view exists, then lays
 * out its RecyclerView at a fixed size. `name` reads the English name from a bound row. The tests
 * open the screen from the main button and filter the reciters by search. They also add a
 * favourite with the heart, open that reciter from the favourites tab, and remove it again.
 */
package com.allevia.quran.lestining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.QuranSuraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecitersTabsActivityTest {

    /**
     * Uses setCurrentItem without smooth scrolling so the switch is not animated, and idles the
     * looper so the selected fragment has created its view before it is looked up.
     */
    private static RecyclerView list(int tab) {
        RecitersTabsActivity.view_pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return laidOut(RecitersTabsActivity.adapter.getItem(tab).getView().findViewById(R.id.recyclerView));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // Without a measure and layout, RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; 1600 px of height is enough to bind the
        // rows these tests touch, such as position 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    /**
     * Works only for a position that the last layout bound, otherwise the view-holder lookup is
     * null.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtRecitesName_english)).getText().toString();
    }

    @Test
    public void mainButtonOpensRecitersWhichListQlistAndSearchNarrows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_reciters).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(RecitersTabsActivity.class.getName(), open.getComponent().getClassName());

        // Built from the captured intent, so the activity starts with exactly what the main button
        // sent.
        Robolectric.buildActivity(RecitersTabsActivity.class, open).setup();
        RecyclerView list = list(0);
        // The unfiltered first tab is expected to hold six reciters, with the first row named as
        // asserted.
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Mishary Rashid Alafasy", name(list, 0));

        FragmentTabsReciters reciters = (FragmentTabsReciters) RecitersTabsActivity.adapter.getItem(0);
        // Submit is false, so the narrowing has to follow the query text alone; the upper-case
        // query still matching shows the match ignores case.
        reciters.searchView.setQuery("HUSS", false);
        assertEquals(1, list.getAdapter().getItemCount());
        // Laid out again because the filter changed the adapter's contents and the rows bound
        // before it no longer match positions.
        assertEquals("Mahmoud Khalil Al-Hussary", name(laidOut(list), 0));
        // An Arabic query is expected to match two reciters, so the filter also searches Arabic
        // text.
        reciters.searchView.setQuery("الم", false);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void heartAddsFavouriteAndFavouritesTabRemovesIt() {
        RecitersTabsActivity activity = Robolectric.buildActivity(RecitersTabsActivity.class).setup().get();
        // The heart on row 2 stores the favourites preference as a JSON array of server ids, here
        // the single id of that reciter.
        list(0).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.fav).performClick();
        assertEquals("[\"husr\"]", PreferenceManager.getDefaultSharedPreferences(activity).getString("favoriteQary", null));

        RecyclerView favs = list(1);
        assertEquals(1, favs.getAdapter().getItemCount());
        assertEquals("Mahmoud Khalil Al-Hussary", name(favs, 0));

        // Tapping the favourite row is expected to start QuranSuraActivity with the reciter's
        // server id and its server link as extras.
        favs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_parent).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuranSuraActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("husr", open.getStringExtra("RecitesServer"));
        assertEquals("http://server13.mp3quran.net/husr", open.getStringExtra("Web_link"));

        // Un-hearting from the favourites tab writes back an empty JSON array.
        favs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fav).performClick();
        assertEquals("[]", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("favoriteQary", null));
        // Idled so that the favourites fragment can react to the change and show its empty-state
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, RecitersTabsActivity.adapter.getItem(1).getView().findViewById(R.id.layout_empty_fav).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
