/*
 * Builds list models for the reading screens from string-array resources and the lookup tables in
 * Config. It can return the juz strings, one entry per sura, one entry per hizb quarter, and a
 * single entry for a given page. The sura name lists are indexed by sura number minus one.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;

import com.allevia.khalifa.R;
import com.allevia.quran.Config;
import com.allevia.quran.reading.model.Hizb_model;
import com.allevia.quran.reading.model.Surat_model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DataGenerator {

    public static final Random r = new Random();

    /**
     * Copied into an ArrayList so callers get a list they can change, unlike the fixed-size list
     * from Arrays.asList.
     */
    public static List<String> getStringsJuz(Context ctx) {
        String[] arr = ctx.getResources().getStringArray(R.array.khatmah_juz2);
        return new ArrayList<>(Arrays.asList(arr));
    }

    /**
     * Builds 114 entries with 1-based index values. The start page comes from the indopak table
     * when the script string contains "indopak", and from the default table otherwise. The second
     * line joins the Makki or Madani label, the aya count and a closing word.
     */
    public static List<Surat_model> getSuraData(Context ctx,String script) {
        List<Surat_model> items = new ArrayList<>();
        String[] suraNames = ctx.getResources().getStringArray(R.array.sura_names);
        String[] suraNamesAr = ctx.getResources().getStringArray(R.array.sura_names_ar);

        for (int i = 0; i < 114; i++) {
            Surat_model soraItem = new Surat_model();

            if(script.contains("indopak")) {

                soraItem.page_number = Config.getPageForSuraArray_indopak[i];
            }
            else
            {
                soraItem.page_number = Config.getPageForSuraArray[i];
            }
            soraItem.index = i+1;

            soraItem.surah_name = suraNames[i] + " " + suraNamesAr[i];

            if (Config.getIsMakkiBySuraArray[i] == true) {
                soraItem.makki_madani = ctx.getString(R.string.makki) + " " + Config.getNumberOfAyahsForSuraArray[i] +" "+ ctx.getString(R.string.ayatoha);

            } else {
                soraItem.makki_madani = ctx.getString(R.string.madani) + " " + Config.getNumberOfAyahsForSuraArray[i]+" "+ ctx.getString(R.string.ayatoha);

            }

            items.add(soraItem);
        }
        return items;
    }

    public static List<Hizb_model> get_hizb_array(Context ctx) {
        List<Hizb_model> items = new ArrayList<>();
        String[] hizb_prefix_array = ctx.getResources().getStringArray(R.array.hizb_prefix_array);
        String[] suraNames = ctx.getResources().getStringArray(R.array.sura_names);
        String[] suraNamesAr = ctx.getResources().getStringArray(R.array.sura_names_ar);

        // 240 quarters, four per hizb. index runs 1, 2, 3, 0: i = 3 gives 0 and i = 4 gives 1.
        for (int i = 0; i < 240; i++) {
            Hizb_model hizbItem = new Hizb_model();
            hizbItem.serial = i;
            hizbItem.index = (i+1)%4;
            hizbItem.page_number = Config.getPageForHizbArray[i];
            // The quarter tables hold 1-based sura numbers, so 1 is subtracted to index the name
            // arrays.
            hizbItem.sura_name = suraNames[Config.getquartersurabArray[i]-1] + " " + suraNamesAr[Config.getquartersurabArray[i]-1];
            hizbItem.aya_number = Config.getquarterayabArray[i];
            hizbItem.sura_number = Config.getquartersurabArray[i];
            hizbItem.hizb_name = hizb_prefix_array[i];

            // Only the first quarter of each hizb gets a number: i = 8 gives "3", and the other
            // quarters keep the default.
            if(i%4==0)
            {
                hizbItem.hizb_number = ""+((i/4)+1);
            }
            items.add(hizbItem);
        }
        return items;
    }

    /**
     * Returns a one-item list. page_number keeps startpage as passed, even 0, and the name is
     * looked up from the sura that starts on that page.
     */
    public static List<Surat_model> getlastPage(Context ctx, int startpage) {
        List<Surat_model> arraylist = new ArrayList<>();
        String[] suraNames = ctx.getResources().getStringArray(R.array.sura_names);
        String[] suraNamesAr = ctx.getResources().getStringArray(R.array.sura_names_ar);

        Surat_model soraItem = new Surat_model();
        soraItem.page_number = startpage;
        // page 0 is looked up as the first page
        int page = startpage == 0 ? 1 : startpage;

        soraItem.surah_name = suraNames[Config.getSuraForPageArray[page-1]-1] + " " + suraNamesAr[Config.getSuraForPageArray[page-1]-1] + "";

        arraylist.add(soraItem);



        return arraylist;
    }
}
