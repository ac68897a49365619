package com.allevia.quran.reading;

import android.os.Bundle;
import android.view.View;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.db.DBManager;

/**
 * Word meanings of a sura's ayas: the tafsir screen fixed on the meanings book, the last entry of
 * spr_tafsier_book.
 */
public class M3aniActivity extends TafsirActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sprTafsierBook.setVisibility(View.GONE);
        selectedTafsir = getResources().getStringArray(R.array.spr_tafsier_book).length - 1;
        suraTafsirList = DBManager.getInstance(this).getTafsirList(suraNum, selectedTafsir);
        tafsirAdapter.notifyItems(suraTafsirList);
    }
}
