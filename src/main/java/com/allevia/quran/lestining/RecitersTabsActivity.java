/*
 * Hosts a two-page pager, reciters first and favorites second, and remembers the selected tab
 * between visits. onCreate applies the Arabic or system locale before inflating, then reads the
 * saved tab index and builds the pager. The pager, its adapter and the tab layout are kept in
 * static fields so a fragment can call update to reload the pages. The tab index is saved only on
 * a back press, and onDestroy pops the fragment back stack and releases the static references.
 */
package com.allevia.quran.lestining;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevia.khalifa.R;
import com.allevia.quran.App;
import com.allevia.quran.reading.activity.PreferenceUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecitersTabsActivity extends AppCompatActivity {

    /**
     * Static so FragmentTabsReciters can reach it through update without a reference to this
     * activity; set in initComponent and cleared in onDestroy, like tab_layout and adapter.
     */
    public static ViewPager view_pager;

    public static TabLayout tab_layout;
    public int selected_tab_layout;
    public SharedPreferences sharedPreferences;

    public static SectionsPagerAdapter adapter;

    /**
     * Reattaches the pager adapter and selects the given tab.
     *
     * @param position the tab position
     */
    public static void update(int position){
        // Setting null before the same adapter makes the pager drop its current pages and populate
        // again; update may only run after initComponent, while the static fields are non-null.
        view_pager.setAdapter(null);
        view_pager.setAdapter(adapter);
        tab_layout.selectTab(tab_layout.getTabAt(position), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the layout and strings inflate with the
        // chosen language and layout direction.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_listening);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // Portrait is locked only below Android 8.0 (API 26); any exception from the request
            // is ignored.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception ignore){}

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // sharedPreferences must be assigned before the tab index is read, and the index before
        // initComponent selects it.
        loadSavedPreferences();
        initComponent();

    }

    public final void initComponent() {
        view_pager = findViewById(R.id.view_pager);

        // The adapter is attached before setupWithViewPager so the tab layout can build its tabs
        // from the page titles.
        setupViewPager(view_pager);

        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.setupWithViewPager(view_pager);

        tab_layout.selectTab(tab_layout.getTabAt(selected_tab_layout), true);

        ImageView backButton = findViewById(R.id.listening_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

    }

    public final void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes the positions: 0 is reciters, the position the
        // fragment passes to update, and 1 is favorites.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(FragmentTabsReciters.newInstance(), getString(R.string.Reciters));
        adapter.addFragment(FragmentTabsFav.newInstance(), getString(R.string.fav));

        viewPager.setAdapter(adapter);
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Parallel lists where index i holds a page and its title, so addFragment adds to both.
         */
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        App.activityPaused();
    }

    @Override
    public void onResume(){
        App.activityResumed();
        super.onResume();
    }

    @SuppressLint("ApplySharedPref")
    public final void savePreferences(String key, Integer value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key,value);
        editor.commit();
    }

    public final void loadSavedPreferences()
    {
        selected_tab_layout = sharedPreferences.getInt("tab_layout",0);
    }

    @Override
    public void onBackPressed() {
        // The tab index is persisted only on this path, so leaving the screen any other way keeps
        // the previously saved tab.
        savePreferences("tab_layout",tab_layout.getSelectedTabPosition());
        finish();
    }

    @Override
    public void onDestroy() {
        FragmentManager fm = getSupportFragmentManager();
        // Queues one pop for each entry that was on the back stack.
        for(int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        // The static fields let go of this screen, unless a newer one has taken them over.
        if (view_pager == findViewById(R.id.view_pager)) {
            view_pager = null;
            tab_layout = null;
            adapter = null;
        }
        try {
            this.finish();
        }catch ( Exception ignore){}

        try {
            super.onDestroy();
        }catch ( Exception ignore){}
    }
    /**
     * Uses Arabic when the Arabic preference is on; otherwise, if updateResources is true, it
     * resets to the system locale. The locale is applied to the given context and, when it is a
     * different object, to the application context too.
     */
    public final void refreshLocale(Context context, boolean updateResources) {
        String language = null;

        if (PreferenceUtil.getArabicPref(this)) {
            language = "ar";
        }

        if ("ar".equals(language)) {
            Locale locale = new Locale(language);

            updateLocale(context, locale);

            Context appCtx = context.getApplicationContext();
            if (context != appCtx) {
                updateLocale(appCtx, locale);
            }
        } else if (updateResources) {
            Locale locale = Resources.getSystem().getConfiguration().locale;
            updateLocale(context, locale);

            Context appCtx = context.getApplicationContext();
            if (context != appCtx) {
                updateLocale(appCtx, locale);
            }
        }
    }
    public final void updateLocale(Context context,  Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Setting the layout direction from the locale lays Arabic out right to left;
        // updateConfiguration applies the change to this Resources object.
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

}
