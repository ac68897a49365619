package com.allevia.quran.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.TafsirActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuranRewayaOptionTest {

    @Test
    public void pickedStyleReopensTheReaderInItAndThePickerOpensAtIt() {
        QuranRewayaOption picker = Robolectric.buildActivity(QuranRewayaOption.class).setup().get();
        assertEquals(0, picker.viewPager.getCurrentItem());
        picker.viewPager.setCurrentItem(2);
        picker.findViewById(R.id.selected).performClick();

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(QuranReadingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("quran_madina_brown", started.getStringExtra("QuranPageThemValue"));
        assertEquals("quran_madina_brown", PreferenceUtil.getPageThemePrefString(picker));
        assertTrue(picker.isFinishing());

        QuranRewayaOption again = Robolectric.buildActivity(QuranRewayaOption.class).setup().get();
        assertEquals(2, again.viewPager.getCurrentItem());
    }

    @Test
    public void withTranslationCardOpensTheTafsirScreenInANewTask() {
        QuranRewayaOption picker = Robolectric.buildActivity(QuranRewayaOption.class).setup().get();
        picker.findViewById(R.id.selected).performClick();

        Intent started = shadowOf(picker).getNextStartedActivity();
        assertEquals(TafsirActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("suraForTafseer", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("QuranWithTranslation", PreferenceUtil.getPageThemePrefString(picker));
    }
}
