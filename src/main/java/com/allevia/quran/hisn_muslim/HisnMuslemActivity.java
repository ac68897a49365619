/*
 * Shows a menu of thirty category buttons, labelled from the azkar_title string array, and opens
 * HisnMuslemListActivity with the tapped button's number as the "code" extra. Before the layout is
 * inflated, refreshLocale reads the Arabic preference through PreferenceUtil. It then pushes
 * either an Arabic locale or the system locale into the resource configuration of both this
 * activity and the application, through updateLocale. The field code carries the chosen number
 * from onClick's switch into the intent that onClick builds, and the back view calls
 * onBackPressed.
 */
package com.allevia.quran.hisn_muslim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

public class HisnMuslemActivity extends Activity implements View.OnClickListener {
    public SharedPreferences preferences;
    /**
     * Each button N is bound in onCreate to layout id cN, shows title N-1 and maps to code N in
     * onClick, so adding a category means changing all three places in step.
     */
    public Button Category_1, Category_2, Category_3, Category_4, Category_5,
            Category_6, Category_7, Category_8, Category_9, Category_10,
            Category_11, Category_12, Category_13, Category_14, Category_15,
            Category_16, Category_17, Category_18, Category_19, Category_20,
            Category_21, Category_22, Category_23, Category_24, Category_25,
            Category_26, Category_27, Category_28, Category_29, Category_30;
    /**
     * Category number from 1 to 30, set by the switch in onClick just before it is put into the
     * intent; between taps it keeps the last chosen value.
     */
    public int code;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView so that the layout and the title array below resolve under
        // the locale it sets. Passing true makes a user without the Arabic preference get the
        // system locale reapplied.
        refreshLocale(this, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hisn_muslem);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Ids c1 to c30 must exist in activity_hisn_muslem; if one is absent, its field is null
        // and the matching setOnClickListener call below throws.
        Category_1  = findViewById(R.id.c1);
        Category_2  = findViewById(R.id.c2);
        Category_3  = findViewById(R.id.c3);
        Category_4  = findViewById(R.id.c4);
        Category_5  = findViewById(R.id.c5);
        Category_6  = findViewById(R.id.c6);
        Category_7  = findViewById(R.id.c7);
        Category_8  = findViewById(R.id.c8);
        Category_9  = findViewById(R.id.c9);
        Category_10 = findViewById(R.id.c10);
        Category_11 = findViewById(R.id.c11);
        Category_12 = findViewById(R.id.c12);
        Category_13 = findViewById(R.id.c13);
        Category_14 = findViewById(R.id.c14);
        Category_15 = findViewById(R.id.c15);
        Category_16 = findViewById(R.id.c16);
        Category_17 = findViewById(R.id.c17);
        Category_18 = findViewById(R.id.c18);
        Category_19 = findViewById(R.id.c19);
        Category_20 = findViewById(R.id.c20);
        Category_21 = findViewById(R.id.c21);
        Category_22 = findViewById(R.id.c22);
        Category_23 = findViewById(R.id.c23);
        Category_24 = findViewById(R.id.c24);
        Category_25 = findViewById(R.id.c25);
        Category_26 = findViewById(R.id.c26);
        Category_27 = findViewById(R.id.c27);
        Category_28 = findViewById(R.id.c28);
        Category_29 = findViewById(R.id.c29);
        Category_30 = findViewById(R.id.c30);

        // All thirty buttons share this activity as their listener, so onClick tells them apart
        // only by view id.
        Category_1.setOnClickListener(this);
        Category_2.setOnClickListener(this);
        Category_3.setOnClickListener(this);
        Category_4.setOnClickListener(this);
        Category_5.setOnClickListener(this);
        Category_6.setOnClickListener(this);
        Category_7.setOnClickListener(this);
        Category_8.setOnClickListener(this);
        Category_9.setOnClickListener(this);
        Category_10.setOnClickListener(this);
        Category_11.setOnClickListener(this);
        Category_12.setOnClickListener(this);
        Category_13.setOnClickListener(this);
        Category_14.setOnClickListener(this);
        Category_15.setOnClickListener(this);
        Category_16.setOnClickListener(this);
        Category_17.setOnClickListener(this);
        Category_18.setOnClickListener(this);
        Category_19.setOnClickListener(this);
        Category_20.setOnClickListener(this);
        Category_21.setOnClickListener(this);
        Category_22.setOnClickListener(this);
        Category_23.setOnClickListener(this);
        Category_24.setOnClickListener(this);
        Category_25.setOnClickListener(this);
        Category_26.setOnClickListener(this);
        Category_27.setOnClickListener(this);
        Category_28.setOnClickListener(this);
        Category_29.setOnClickListener(this);
        Category_30.setOnClickListener(this);

        // The array needs at least thirty entries, and button N shows titles[N-1], so Category_1
        // shows titles[0]. HisnMuslemListActivity titles its screen with the same array at code-1,
        // so both screens agree on the order.
        String[] titles = getResources().getStringArray(R.array.azkar_title);

        Category_1.setText(titles[0]);
        Category_2.setText(titles[1]);
        Category_3.setText(titles[2]);
        Category_4.setText(titles[3]);
        Category_5.setText(titles[4]);
        Category_6.setText(titles[5]);
        Category_7.setText(titles[6]);
        Category_8.setText(titles[7]);
        Category_9.setText(titles[8]);
        Category_10.setText(titles[9]);
        Category_11.setText(titles[10]);
        Category_12.setText(titles[11]);
        Category_13.setText(titles[12]);
        Category_14.setText(titles[13]);
        Category_15.setText(titles[14]);
        Category_16.setText(titles[15]);
        Category_17.setText(titles[16]);
        Category_18.setText(titles[17]);
        Category_19.setText(titles[18]);
        Category_20.setText(titles[19]);
        Category_21.setText(titles[20]);
        Category_22.setText(titles[21]);
        Category_23.setText(titles[22]);
        Category_24.setText(titles[23]);
        Category_25.setText(titles[24]);
        Category_26.setText(titles[25]);
        Category_27.setText(titles[26]);
        Category_28.setText(titles[27]);
        Category_29.setText(titles[28]);
        Category_30.setText(titles[29]);

        // hisn_back behaves like the system back key and closes this screen.
        findViewById(R.id.hisn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Maps the tapped view's id to its category number, so c7 gives 7; HisnMuslemListActivity
        // reads this number back as "code".
        switch (view.getId()){
            case R.id.c1: code=1; break;
            case R.id.c2: code=2; break;
            case R.id.c3: code=3; break;
            case R.id.c4: code=4; break;
            case R.id.c5: code=5; break;
            case R.id.c6: code=6; break;
            case R.id.c7: code=7; break;
            case R.id.c8: code=8; break;
            case R.id.c9: code=9; break;
            case R.id.c10: code=10; break;
            case R.id.c11: code=11; break;
            case R.id.c12: code=12; break;
            case R.id.c13: code=13; break;
            case R.id.c14: code=14; break;
            case R.id.c15: code=15; break;
            case R.id.c16: code=16; break;
            case R.id.c17: code=17; break;
            case R.id.c18: code=18; break;
            case R.id.c19: code=19; break;
            case R.id.c20: code=20; break;
            case R.id.c21: code=21; break;
            case R.id.c22: code=22; break;
            case R.id.c23: code=23; break;
            case R.id.c24: code=24; break;
            case R.id.c25: code=25; break;
            case R.id.c26: code=26; break;
            case R.id.c27: code=27; break;
            case R.id.c28: code=28; break;
            case R.id.c29: code=29; break;
            case R.id.c30: code=30; break;
        }
        // Every click that reaches this listener starts the list screen, with code stored as an
        // int extra.
        Intent i = new Intent(HisnMuslemActivity.this,HisnMuslemListActivity.class);
        i.putExtra("code",code);
        startActivity(i);
    }

    /**
     * Picks Arabic when PreferenceUtil.getArabicPref is true. Otherwise it uses the system
     * configuration's locale when fromSystem is true, and returns without changing anything when
     * it is false.
     */
    public final void refreshLocale(Context context, boolean fromSystem){
        // language is either "ar" or null, so the test below chooses between exactly two branches.
        String language = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        Locale locale = null;
        if ("ar".equals(language)) // Arabic
            locale = new Locale("ar");
        else {
            if (fromSystem) {
                // Reset to locale of system
                locale = Resources.getSystem().getConfiguration().locale;
            }
            else
                return;
        }


        // Change locale settings in the app.
        updateLocale(context, locale);
        // The application context has its own Resources, and updating it as well keeps strings
        // loaded through it in the same language. The identity check skips the second update when
        // both contexts are the same object.
        Context applicationContext = context.getApplicationContext();
        if (context != applicationContext)
            updateLocale(applicationContext, locale);
    }

    /**
     * Sets the locale and its matching layout direction on the configuration object taken from
     * these Resources, then reapplies it with the current display metrics. Only resources loaded
     * after this call pick up the change.
     */
    public final void updateLocale(Context context, Locale locale) {
        // update configuration
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        // The layout direction follows the locale, so Arabic turns on right-to-left layout.
        config.setLayoutDirection(locale);
        resources.updateConfiguration(config,resources.getDisplayMetrics());
    }
}
