/*
 * Robolectric tests of IndexTabs, the reading index with sura, hizb and saved tabs, using data
 * from ReadingFixture. The tests check the header layout of the sura and hizb lists, and that a
 * sura row opens QuranReadingActivity at that sura's page. They also check that the stored page
 * theme is used when none is passed, and that a page bookmarked in the reader shows up in the
 * saved tab. `openIndex` starts the index with the fixture's theme. `list` switches tab and finds
 * that tab's RecyclerView.
 */
package com.allevia.quran.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.ReadingFixture;
import com.allevia.quran.reading.adapter.FavAdapterSectioned;
import com.allevia.quran.reading.adapter.HizbAdapterSectioned;
import com.allevia.quran.reading.adapter.SuraAdapterSectioned;
import com.allevia.quran.reading.model.Hizb_model;
import com.allevia.quran.reading.model.Surat_model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IndexTabsTest {

    /**
     * Reinstalls the fixture before each test, so the database and images start fresh.
     */
    @Before
    public void setUp() throws Exception {
        ReadingFixture.install();
    }

    static IndexTabs openIndex() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexTabs.class)
                .putExtra("QuranPageThemValue", ReadingFixture.THEME);
        return Robolectric.buildActivity(IndexTabs.class, intent).setup().get();
    }

    /**
     * Finds the tab's fragment by its section_number argument, which is tab + 1, after idling so
     * the selected tab's fragment exists; it fails with AssertionError if no fragment has that
     * number.
     */
    static RecyclerView list(IndexTabs index, int tab, int id) {
        index.view_pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("section_number") == tab + 1) return f.getView().findViewById(id);
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void indexListsSurasWithJuzHeadersAndHizbTabHeadersAreRight() {
        IndexTabs index = openIndex();
        SuraAdapterSectioned suras = (SuraAdapterSectioned) list(index, 0, R.id.rec_quran_index).getAdapter();
        // The list mixes header items (section true) with suras: 30 juz headers plus 114 suras.
        int headers = 0;
        for (Surat_model m : suras.items) if (m.section) headers++;
        assertEquals(114, suras.items.size() - headers);
        assertEquals(30, headers);
        // Item 1 is al-Fatiha, after the Juz 1 header; its name has more text after the
        // transliteration.
        assertTrue(suras.items.get(1).surah_name.startsWith("Al-Faatiha "));
        // Order is Juz 1 header, al-Fatiha, al-Baqara, then the Juz 2 header, with page 22 as its
        // page.
        assertEquals("Juz 2", suras.items.get(3).surah_name);
        assertEquals(22, suras.items.get(3).page_number);

        HizbAdapterSectioned hizbs = (HizbAdapterSectioned) list(index, 1, R.id.rec_quran_index).getAdapter();
        // k runs from 0 to 29: each juz takes nine items, a header then eight quarter rows, so
        // headers sit at 0, 9, ..., 261.
        for (int k = 0; k * 9 < 270; k++) {
            Hizb_model header = hizbs.items.get(k * 9);
            assertTrue(header.section);
            assertEquals("Juz " + (k + 1), header.hizb_name);
            // the first quarter under a header starts on the juz's own page
            assertEquals(header.page_number, hizbs.items.get(k * 9 + 1).page_number);
        }
        // Item 72 is the header at k = 8, that is Juz 9, expected on page 162.
        assertEquals(162, hizbs.items.get(72).page_number);
    }

    @Test
    public void suraRowOpensTheReaderAtItsPage() {
        IndexTabs index = openIndex();
        RecyclerView rv = list(index, 0, R.id.rec_quran_index);
        // Laid out so rows are bound and can be clicked.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // row 2: the juz 1 header, al-Fatiha, then al-Baqara
        rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.index_sura_row_linear_layout).performClick();

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(QuranReadingActivity.class.getName(), started.getComponent().getClassName());
        // Al-Baqara is expected to open at page 2 in EXTRA_TEXT, and the index is expected to
        // finish itself.
        assertEquals(2, started.getIntExtra(Intent.EXTRA_TEXT, -1));
        assertTrue(index.isFinishing());
        QuranReadingActivity reader = Robolectric.buildActivity(QuranReadingActivity.class, started).setup().get();
        // Page 2 is expected to show as pager item 1.
        assertEquals(1, reader.viewPager.getCurrentItem());
    }

    @Test
    public void indexOpenedWithoutAThemeOpensTheReaderInTheStoredOne() {
        // No theme extra is passed here, so the theme must come from the stored preference.
        PreferenceUtil.setPageThemePrefString(RuntimeEnvironment.getApplication(), ReadingFixture.THEME);
        IndexTabs index = Robolectric.buildActivity(IndexTabs.class).setup().get();
        RecyclerView rv = list(index, 0, R.id.rec_quran_index);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.index_sura_row_linear_layout).performClick();
        assertEquals(ReadingFixture.THEME, shadowOf(index).getNextStartedActivity().getStringExtra("QuranPageThemValue"));
    }

    @Test
    public void bookmarkedPageIsInTheSavedTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranReadingActivity.class)
                .putExtra("QuranPageThemValue", ReadingFixture.THEME).putExtra(Intent.EXTRA_TEXT, 50);
        ActivityController<QuranReadingActivity> reader = Robolectric.buildActivity(QuranReadingActivity.class, intent).setup();
        // Bookmarks page 50 from the reader's menu; the reader is then fully destroyed before the
        // index is opened, so the saved tab reads what the reader left behind.
        shadowOf(reader.get()).clickMenuItem(R.id.action_fav);
        reader.pause().stop().destroy();

        // Tab 2 is the saved tab, which uses its own RecyclerView id.
        RecyclerView saved = list(openIndex(), 2, R.id.rec_quran_index_fav);
        Surat_model mark = ((FavAdapterSectioned) saved.getAdapter()).items.get(0);
        assertEquals(50, mark.page_number);
        // The bookmark's label is expected to name Aal-i-Imraan as the sura for page 50.
        assertTrue(mark.surah_name.startsWith("Aal-i-Imraan "));
    }
}
