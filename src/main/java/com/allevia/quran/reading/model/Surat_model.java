package com.allevia.quran.reading.model;

/**
 * One row of the sura index: a sura, or a juz header when section is true.
 */
public class Surat_model {
    public String surah_name;
    public String makki_madani;
    public int page_number;
    public int index;
    public int juz_number;
    public boolean section = false;

    public Surat_model() {
    }

    public Surat_model(String surah_name, int page_number, boolean section, int juz_number) {
        this.surah_name = surah_name;
        this.page_number = page_number;
        this.section = section;
        this.juz_number = juz_number;
    }
}
