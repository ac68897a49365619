/*
 * Shows the i'rab entries for one sura in a list, using the tafsir layout with the book spinner
 * hidden. The starting sura and page come from the intent. The sura spinner reloads the list
 * through DBManager.getE3rabList and rebuilds the aya spinner. The aya spinner scrolls to the
 * matching row, and the starting selections are posted to run after layout.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;
import com.allevia.quran.Config;
import com.allevia.quran.reading.SpinnerListener;
import com.allevia.quran.reading.StringArrayAdapter;
import com.allevia.quran.reading.TafsirAdapter;
import com.allevia.quran.reading.db.DBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class E3rabActivity extends AppCompatActivity {


    public List<String> suraTafsirList;
    public Spinner sprTafsierSura,sprTafsierAya;
    public StringArrayAdapter sprAyaAdapter;
    public TafsirAdapter tafsirAdapter;
    public List<String> sprAyaList = new ArrayList<>();
    public List<Integer> suraAyatNumList;
    public RecyclerView recyclerView;
    public int suraNum = 1;
    public int pageForTafseer=1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so the layout is inflated under the chosen locale.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tafsier);

        // Read as a 0-based spinner position, the same way the tafsir screen reads it, with 1 if
        // the extra is missing.
        suraNum=getIntent().getIntExtra("suraForTafseer",1);
        pageForTafseer=getIntent().getIntExtra("pageForTafseer",1);

        // There is only one source here, so the book spinner is hidden and getE3rabList takes only
        // a sura number.
        findViewById(R.id.spr_tafsier_book).setVisibility(View.GONE);
        sprTafsierSura = findViewById(R.id.spr_tafsier_sura);
        sprTafsierAya = findViewById(R.id.spr_tafsier_aya);

        // Aya counts per sura, read at index suraNum - 1 when the aya labels are built.
        suraAyatNumList = DBManager.getInstance(this).getSuraAyatNums();

        sprTafsierSura.setAdapter(new StringArrayAdapter(this, DBManager.getInstance(this).getSuraList()));
        sprAyaAdapter = new StringArrayAdapter(this, sprAyaList);
        sprTafsierAya.setAdapter(sprAyaAdapter);

        // Fills the aya spinner before the listeners are attached, so the posted aya selection
        // finds entries.
        initSpinnerAyatNum();
        initSpinnerListener();


        recyclerView = findViewById(R.id.rec_tafsir);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // First rows for the raw extra; the sura listener loads them again once the spinner
        // reports its selection.
        suraTafsirList = DBManager.getInstance(this).getE3rabList(suraNum);

        tafsirAdapter = new TafsirAdapter(this, suraTafsirList, recyclerView);

        recyclerView.setAdapter(tafsirAdapter);
        try {
            // Posted so the selection runs after layout; suraNum is still the 0-based extra, so
            // it is the sura's own entry, and the listener sets suraNum to position + 1.
            sprTafsierSura.post(new Runnable() {
                @Override
                public void run() {
                    sprTafsierSura.setSelection(suraNum);

                    // Turns the page's aya number into a 0-based spinner position; an aya number
                    // of 5 becomes position 4.
                    final int ayanumber = (Config.getAyahForPageArray[pageForTafseer])-1;

                    // Posted on its own so it runs after the sura selection above.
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

        sprTafsierSura.setOnItemSelectedListener(new SpinnerListener() {
            @Override
            public void onItemSelected(int position) {

                // The spinner position is 0-based, so 1 is added to get the sura number used for
                // the query.
                suraNum = position + 1;
                suraTafsirList = DBManager.getInstance(E3rabActivity.this).getE3rabList(suraNum);
                tafsirAdapter.notifyItems(suraTafsirList);
                // The new sura's aya count may differ, so the aya labels are rebuilt.
                initSpinnerAyatNum();
            }
        });
        sprTafsierAya.setOnItemSelectedListener(new SpinnerListener() {

            @Override
            public void onItemSelected(int position) {
                // Aya position n is row n of the list, which is aya n + 1.
                recyclerView.scrollToPosition(position);
            }
        });
    }

    /**
     * Builds "1" up to the aya count; a suraNum of 0 reads the first count instead of index -1.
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
     * Arabic if preferred, otherwise the system locale when forceRefresh is true, otherwise no
     * change. It is applied to this context and to the application context when they differ.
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
