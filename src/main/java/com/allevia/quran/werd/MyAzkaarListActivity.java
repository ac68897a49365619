/*
 * Shows the user's own azkar list, adds new entries through MyDialogFragment and keeps counter
 * progress for each day. Two databases work together: My_Azkar holds each zikr with its full
 * count, and My_Azkar_temp holds the counts left today. loadListDetails compares a saved date with
 * today's date to choose which database to show, and resets today's counts when the day has
 * changed. The preferred locale is applied before the layout is inflated, and an info dialog is
 * shown on the first visit only.
 */
package com.allevia.quran.werd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;
import com.allevia.quran.Tools;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.allevia.quran.werd.model.Product;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.SlideInEffect;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyAzkaarListActivity extends Activity implements MyDialogFragment.NewAzkarListener {

    public SQLiteDatabaseHandler db;
    public List<String> names;
    public List<String> counters;
    public SQLiteDatabaseHandler tempDb;
    public JazzyListView lvProduct;
    public TextView noData;
    public boolean need_to_start_main_activity = false;
    public int code;
    public MyAzkaarAdapter adapter;
    public SharedPreferences preference_shared;

    /**
     * The date is captured when the activity instance is created, so a screen left open past
     * midnight still compares against its creation day.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public Date date = new Date();

    public SharedPreferences.Editor edit;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate and setContentView, so the layout and strings
        // load in the chosen language and layout direction.
        refreshLocale(this, true);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myazkaar_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            code = extras.getInt("code");
            // Set, for example, by the adapter's relaunch after a delete. It makes back navigation
            // open MainActivity.
            need_to_start_main_activity = extras.getBoolean("need_to_start_main_activity", false);
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.my_azkar));
        findViewById(R.id.daily_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        show_dialog();

        // set system bar color
        Tools.setSystemBarColor(this);

        noData = findViewById(R.id.noData);
        lvProduct = findViewById(R.id.listview_product);

        db = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar");

        tempDb = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar_temp");

        // loadListDetails assigns the adapter, so it must run before adapter is used below and in
        // onStart.
        loadListDetails();

        if (adapter.getCount() < 1) {
            noData.setVisibility(View.VISIBLE);
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    @SuppressLint("ApplySharedPref")
    public final void show_dialog() {
        preference_shared = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written right after the dialog is shown, so it appears on the first visit
        // only. commit makes that write synchronous.
        if (!preference_shared.getBoolean("my_azkar_dialog", false)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle(getString(R.string.my_azkar));

            alertDialogBuilder.setMessage(getString(R.string.private_azkar_msg));
            alertDialogBuilder.setCancelable(true);

            alertDialogBuilder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.create().show();

            SharedPreferences.Editor editor = preference_shared.edit();
            editor.putBoolean("my_azkar_dialog", true);
            editor.commit();
        }
    }


    @Override
    public void onFinishUserDialog(String newazkar, String counter) {

        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar");
        SQLiteDatabaseHandler tempDb = new SQLiteDatabaseHandler(getApplicationContext(), "My_Azkar_temp");

        // The new zikr goes into both databases with the same count, so the full copy and today's
        // copy start equal. A name already present breaks the UNIQUE constraint, and that insert
        // adds no row.
        db.insertDetails(newazkar, counter);
        tempDb.insertDetails(newazkar, counter);


        loadListDetails();
    }

    public void onClick1(View v) {
        FragmentManager fm = getFragmentManager();
        MyDialogFragment myDialogFragment = new MyDialogFragment();
        myDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        myDialogFragment.show(fm, "fragment_edit_name");
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate runs first and sets adapter, so it is non-null here. loadListDetails then
        // replaces it with a freshly loaded adapter.
        adapter.notifyDataSetChanged();
        loadListDetails();
    }

    public final void loadListDetails() {
        preference_shared = getSharedPreferences("PREFERENCE", MODE_PRIVATE);

        // First run: with no saved date, the date is stored and the list shows My_Azkar with full
        // counts.
        if (preference_shared.getString("Date", "").isEmpty()) {

            Save_Date();

            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext(),
                    "My_Azkar");

            List<Product> productList = db.getAllDetails();

            adapter = new MyAzkaarAdapter(this, productList);


            lvProduct.setAdapter(adapter);
            lvProduct.setTransitionEffect(new SlideInEffect());

            names = db.getNames();
            counters = db.getCounters();

            if (db.getAllDetails().size() < 1) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
        } else if (!preference_shared.getString("Date", "").equals(dateFormat.format(date))) {

            Save_Date();


            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext(),
                    "My_Azkar");

            List<Product> productList = db.getAllDetails();
            for (Product p : productList) tempDb.UpdateRowByTitle(p.getName(), p.getCounter() + "");

            adapter = new MyAzkaarAdapter(this, productList);


            lvProduct.setAdapter(adapter);
            lvProduct.setTransitionEffect(new SlideInEffect());

            names = db.getNames();
            counters = db.getCounters();

            if (db.getAllDetails().size() < 1) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
        } else if (preference_shared.getString("Date", "").equals(dateFormat.format(date))) {

            Save_Date();


            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getApplicationContext(),
                    "My_Azkar_temp");

            List<Product> productList = db.getAllDetails();

            adapter = new MyAzkaarAdapter(this, productList);


            lvProduct.setAdapter(adapter);
            lvProduct.setTransitionEffect(new SlideInEffect());

            names = db.getNames();
            counters = db.getCounters();

            if (db.getAllDetails().size() < 1) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }
        }


    }

    public void Save_Date() {

        preference_shared = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
        edit = preference_shared.edit();
        // clear erases every key in the PREFERENCE file before the date is written, so other keys
        // there do not survive.
        edit.clear();
        edit.putString("Date", dateFormat.format(date));
        edit.apply();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first. When the flag is set, MainActivity is
        // then started in its place.
        if (need_to_start_main_activity) {
            startActivity(new Intent(MyAzkaarListActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Applies Arabic when preferred, otherwise the system locale if requested.
     */
    public final void refreshLocale(Context context, boolean system_locale) {
        Locale locale = null;
        String lang = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        if ("ar".equals(lang)) {
            locale = new Locale(lang);
        } else {
            if (system_locale) {
                locale = Resources.getSystem().getConfiguration().locale;
            } else {
                return;
            }
        }
        // The locale is applied to both the given context and the application context, so both
        // resolve resources the same way.
        updateLocale(context, locale);
        Context app = context.getApplicationContext();
        if (context != app) {
            updateLocale(app, locale);
        }
    }

    public final void updateLocale(Context context, Locale locale) {

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();


        configuration.locale = locale;
        // setLayoutDirection makes an Arabic locale lay views out right to left.
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    }


}
