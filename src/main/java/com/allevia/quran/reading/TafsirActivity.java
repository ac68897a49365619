/*
 * Shows tafsir text for one sura at a time in a list, driven by three spinners: book, sura and
 * aya. onCreate reads the starting sura and page from the intent and fills the sura and aya
 * spinners from DBManager. It loads the first list and then posts the starting selections so they
 * run after layout. Picking a book or sura re-queries DBManager with the shared suraNum and
 * selectedTafsir and pushes the rows into tafsirAdapter. Picking an aya only scrolls the list.
 */
package com.allevia.quran.reading;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;
import com.allevia.quran.Config;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.reading.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TafsirActivity extends AppCompatActivity {

    public List<String> suraTafsirList;
    public Spinner sprTafsierBook , sprTafsierSura,sprTafsierAya;
    /**
     * Book spinner position passed straight to getTafsirList; it stays 0, the first book, until
     * the book listener reports a selection.
     */
    public int selectedTafsir;
    public StringArrayAdapter sprAyaAdapter;
    public TafsirAdapter tafsirAdapter;
    public List<String> sprAyaList = new ArrayList<>();
    public List<Integer> suraAyatNumList;
    public RecyclerView recyclerView;
    public int suraNum = 1;
    public int pageForTafseer=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the layout below is inflated under the
        // chosen locale and layout direction.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsier);

        // Callers pass the sura number 0-based, the sura spinner's position; it falls back to 1
        // when the caller passes no extra.
        suraNum=getIntent().getIntExtra("suraForTafseer",1);
        pageForTafseer=getIntent().getIntExtra("pageForTafseer",1);

        sprTafsierBook = findViewById(R.id.spr_tafsier_book);
        sprTafsierSura = findViewById(R.id.spr_tafsier_sura);
        sprTafsierAya = findViewById(R.id.spr_tafsier_aya);

        // One aya count per sura, read by initSpinnerAyatNum at index suraNum - 1.
        suraAyatNumList = DBManager.getInstance(this).getSuraAyatNums();

        sprTafsierSura.setAdapter(new StringArrayAdapter(this, DBManager.getInstance(this).getSuraList()));
        sprAyaAdapter = new StringArrayAdapter(this, sprAyaList);
        sprTafsierAya.setAdapter(sprAyaAdapter);

        // Fills the aya spinner for the starting suraNum before any listener exists, so the
        // spinner is never empty when the posted aya selection runs.
        initSpinnerAyatNum();
        initSpinnerListener();


        recyclerView = findViewById(R.id.rec_tafsir);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Initial rows for the raw extra and book 0; the listeners fetch again once the spinners
        // report their selections.
        suraTafsirList = DBManager.getInstance(this).getTafsirList(suraNum, selectedTafsir);
        tafsirAdapter = new TafsirAdapter(this, suraTafsirList, recyclerView);

        recyclerView.setAdapter(tafsirAdapter);

        try {
            sprTafsierSura.post(new Runnable() {
                @Override
                public void run() {
                    // suraNum is still the 0-based extra here, so this picks the intended sura;
                    // the sura listener then sets suraNum to position + 1, the 1-based number.
                    sprTafsierSura.setSelection(suraNum);

                    // The table gives an aya number for the page, and subtracting 1 turns it into
                    // a spinner position; a value of 5 selects position 4, whose entry is "5".
                    final int ayanumber = (Config.getAyahForPageArray[pageForTafseer])-1;

                    // Queued as a separate message so it runs after the sura selection made just
                    // above.
                    sprTafsierAya.post(new Runnable() {
                        @Override
                        public void run() {
                            sprTafsierAya.setSelection(ayanumber);
                        }
                    });

                }
            });

        }

        catch (Exception e)
        {

        }
    }





    public final void initSpinnerListener() {
        sprTafsierBook.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int position) {
                // Only the book changes here; suraNum is kept, so the same sura is shown from the
                // new book.
                selectedTafsir = position;
                suraTafsirList = DBManager.getInstance(TafsirActivity.this).getTafsirList(suraNum, selectedTafsir);
                tafsirAdapter.notifyItems(suraTafsirList);
            }
        });
        sprTafsierSura.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int position) {

                suraNum = position + 1;
                suraTafsirList = DBManager.getInstance(TafsirActivity.this).getTafsirList(suraNum, selectedTafsir);
                tafsirAdapter.notifyItems(suraTafsirList);
                // A new sura has a different aya count, so the aya spinner list is rebuilt.
                initSpinnerAyatNum();
            }
        });
        sprTafsierAya.setOnItemSelectedListener(new SpinnerListener() {

            @Override
            public void onItemSelected(int position) {
                // Uses the spinner position as the row index, so aya n is shown as row n - 1.
                recyclerView.scrollToPosition(position);
            }
        });
    }

    /**
     * Builds the labels "1" up to the sura's aya count; a count of 7 gives "1" to "7". A suraNum
     * of 0 reads the first count rather than index -1.
     */
    public final void initSpinnerAyatNum() {
        sprAyaList = new ArrayList<>();
        final Integer[] ayaNumber = {0};
        if (suraNum == 0) {
            while (ayaNumber[0] < suraAyatNumList.get(0))
                sprAyaList.add(String.valueOf(++ayaNumber[0]));
        } else
            while (ayaNumber[0] < suraAyatNumList.get(suraNum - 1))
                sprAyaList.add(String.valueOf(++ayaNumber[0]));
        sprAyaAdapter.notifyItems(sprAyaList);
    }


    /**
     * Uses Arabic when the Arabic preference is set, otherwise the system locale if forceRefresh
     * is true; with neither it returns without changing anything. The locale is applied to the
     * given context and also to the application context when the two differ.
     */
    public final void refreshLocale(Context context, boolean forceRefresh) {
        String language = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        Locale locale = null;
        if ("ar".equals(language)) {
            locale = new Locale("ar");
        } else if (forceRefresh) {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        if (locale == null) {
            return;
        }
        updateLocale(context, locale);
        Context appCtx = context.getApplicationContext();
        if (context != appCtx) {
            updateLocale(appCtx, locale);
        }

    }

    @SuppressWarnings("deprecation")
    public final void updateLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        conf.setLayoutDirection(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
