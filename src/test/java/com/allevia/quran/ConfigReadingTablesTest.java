package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The reader's Madina tables must agree with one another: each is read where the others are written. */
public class ConfigReadingTablesTest {

    /** The 1-based page holding the aya, found from the page table alone. */
    static int pageOf(int sura, int aya) {
        int page = 0;
        while (page + 1 < 604 && (Config.getSuraForPageArray[page + 1] < sura
                || (Config.getSuraForPageArray[page + 1] == sura && Config.getAyahForPageArray[page + 1] <= aya))) page++;
        return page + 1;
    }

    @Test
    public void quarterJuzAndSuraTablesAgreeWithThePageTable() {
        for (int p = 0; p < 604; p++) {
            assertTrue(Config.getAyahForPageArray[p] <= Config.getNumberOfAyahsForSuraArray[Config.getSuraForPageArray[p] - 1]);
        }
        for (int q = 0; q < 240; q++) {
            assertEquals("quarter " + q, pageOf(Config.getquartersurabArray[q], Config.getquarterayabArray[q]), Config.getPageForHizbArray[q]);
            int marked = Config.getQuarterStartByPage[Config.getPageForHizbArray[q] - 1];
            assertTrue("quarter " + q, marked <= q && Config.getPageForHizbArray[marked] == Config.getPageForHizbArray[q]);
        }
        for (int j = 0; j < 30; j++) assertEquals(Config.getPageForHizbArray[j * 8], Config.getPageForJuzArray[j]);
        for (int s = 0; s < 114; s++) assertEquals(pageOf(s + 1, 1), Config.getPageForSuraArray[s]);
        assertEquals(604, Config.getPageForSuraArray[113]);
        assertEquals(610, Config.getSuraForPageArray_indopak.length);
        assertEquals(113, Config.getSuraForPageArray_indopak[609]); // Al-Falaq and An-Nas share the last page
    }
}
