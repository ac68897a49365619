/*
 * Tests for QuranRewayaOption, the style picker that opens pages through a ViewPager and a select
 * button. The first Quran-reading click in MainActivity opens the picker. Once a style is chosen
 * and stored through PreferenceUtil, the same click opens IndexTabs with that theme. A new picker
 * also starts at the stored style's position. Item 0, the translation card, opens TafsirActivity
 * instead of the reader.
 */
package com.allevia.quran.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.reading.ReadingFixture;
import com.allevia.quran.reading.TafsirActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuranRewayaOptionTest {

    @Test
    public void firstQuranReadingOpensThePickerWhoseStyleTheReaderAndThenTheIndexUse() throws Exception {
        // The fixture gives the reader its pages, so no download task is started.
        ReadingFixture.install();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_quran_reading).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(QuranRewayaOption.class.getName(), open.getComponent().getClassName());

        QuranRewayaOption picker = Robolectric.buildActivity(QuranRewayaOption.class, open).setup().get();
        // Item 1 leads to a reader whose page directory ends in images/ followed by
        // ReadingFixture.THEME.
        picker.viewPager.setCurrentItem(1);
        picker.findViewById(R.id.selected).performClick();
        QuranReadingActivity reader = Robolectric.buildActivity(QuranReadingActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertTrue(reader.page_directory.endsWith("/images/" + ReadingFixture.THEME));
        assertNull(reader.task_download);

        // Now that a style is stored, the same button skips the picker and opens IndexTabs,
        // passing the theme as an extra.
        main.findViewById(R.id.btn_quran_reading).performClick();
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(IndexTabs.class.getName(), open.getComponent().getClassName());
        assertEquals(ReadingFixture.THEME, open.getStringExtra("QuranPageThemValue"));
    }

    @Test
    public void pickedStyleReopensTheReaderInItAndThePickerOpensAtIt() {
        QuranRewayaOption picker = Robolectric.buildActivity(QuranRewayaOption.class).setup().get();
        // With nothing stored the picker starts at item 0.
        assertEquals(0, picker.viewPager.getCurrentItem());
        // Item 2 maps to "quran_madina_brown": the picker starts the reader with it, stores it,
        // and finishes.
        picker.viewPager.setCurrentItem(2);
        picker.findViewById(R.id.selected).performClick();

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(QuranReadingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("quran_madina_brown", started.getStringExtra("QuranPageThemValue"));
        assertEquals("quran_madina_brown", PreferenceUtil.getPageThemePrefString(picker));
        assertTrue(picker.isFinishing());

        QuranRewayaOption again = Robolectric.buildActivity(QuranRewayaOption.class).setup().get();
        // The new picker restores item 2 from the stored theme.
        assertEquals(2, again.viewPager.getCurrentItem());
    }

    @Test
    public void withTranslationCardOpensTheTafsirScreenInANewTask() {
        QuranRewayaOption picker = Robolectric.buildActivity(QuranRewayaOption.class).setup().get();
        // Selecting without moving uses item 0, which opens TafsirActivity in a new task with sura
        // 0 and stores "QuranWithTranslation".
        picker.findViewById(R.id.selected).performClick();

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(TafsirActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("suraForTafseer", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("QuranWithTranslation", PreferenceUtil.getPageThemePrefString(picker));
    }
}
