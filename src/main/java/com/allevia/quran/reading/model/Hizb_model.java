package com.allevia.quran.reading.model;

/**
 * One row of the hizb index: a hizb quarter, or a juz header when section is true.
 */
public class Hizb_model {
    public int serial;
    public int index;
    public int page_number;
    public String sura_name;
    public int aya_number;
    public int sura_number;
    public String hizb_name;
    public String hizb_number = "";
    public int juz_number;
    public boolean section = false;

    public Hizb_model() {
    }

    public Hizb_model(int serial, String hizb_name, int page_number, boolean section, int juz_number) {
        this.serial = serial;
        this.hizb_name = hizb_name;
        this.page_number = page_number;
        this.section = section;
        this.juz_number = juz_number;
    }
}
