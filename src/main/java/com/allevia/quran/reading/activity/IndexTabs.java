/*
 * Shows a three-tab index (suras, hizb quarters, and the last-read and bookmarked pages) in a
 * ViewPager and opens the chosen place in a reader. initComponent sets the static page-theme value
 * from the launching intent or from the stored preference, before the pager builds the fragments
 * that read it. Each fragment fills a RecyclerView from DataGenerator. A tap either calls
 * ReaderFactory.startChapter with a sura and aya, when the theme is "QuranWithTranslation", or
 * starts QuranReadingActivity with the page number and theme. The locale is forced in onCreate,
 * and back always returns to MainActivity.
 */
package com.allevia.quran.reading.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.allevia.khalifa.R;
import com.allevia.quran.Config;
import com.allevia.quran.MainActivity;
import com.allevia.quran.Tools;
import com.allevia.quran.reader.utils.reader.factory.ReaderFactory;
import com.allevia.quran.reading.adapter.FavAdapterSectioned;
import com.allevia.quran.reading.adapter.HizbAdapterSectioned;
import com.allevia.quran.reading.adapter.SuraAdapterSectioned;
import com.allevia.quran.reading.model.Hizb_model;
import com.allevia.quran.reading.model.Surat_model;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Read by all three index fragments when an entry is tapped. Set from the launching intent in
 * initComponent, or from the stored theme preference if the intent had no such extra.
 */
public class IndexTabs extends AppCompatActivity {
    public static String QuranPageThemValue = null;
    public TabLayout tab_layout;
    public ViewPager view_pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate and setContentView, so the layout and every
        // getString call below resolve resources in the chosen language.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs_basic);
        initToolbar();
        initComponent();
    }

    public final void initToolbar() {
        Tools.setSystemBarColor(this);
    }

    public final void initComponent() {

        // This must run before setupViewPager, because the fragments read this static value in
        // their click handlers and pass it on to QuranReadingActivity.
        QuranPageThemValue = getIntent().getStringExtra("QuranPageThemValue");
        if (QuranPageThemValue == null)
            QuranPageThemValue = PreferenceUtil.getPageThemePrefString(this);


        TextView tab_rewaya = findViewById(R.id.tab_rewaya);
        // The label shows the theme this screen was opened with, which may come from the intent
        // rather than the stored preference.
        update_rewaya_name(tab_rewaya, QuranPageThemValue);
        tab_rewaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text label and the icon both open QuranRewayaOption, and this activity stays
                // open underneath it.
                Intent myintent = new Intent(IndexTabs.this, QuranRewayaOption.class);
                startActivity(myintent);
            }
        });

        ImageView tab_rewaya_2 = findViewById(R.id.index_rewaya);
        tab_rewaya_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent myintent = new Intent(IndexTabs.this, QuranRewayaOption.class);
                startActivity(myintent);
            }
        });


        ImageView index_back = findViewById(R.id.index_back);
        index_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This routes through the overridden onBackPressed, so the back icon also returns
                // to MainActivity.
                onBackPressed();
            }
        });



        // viewpager
        view_pager = findViewById(R.id.view_pager);
        // The adapter must already be set when setupWithViewPager runs, so the tabs are built from
        // its page titles.
        setupViewPager(view_pager);

        tab_layout = findViewById(R.id.tab_layout);
        tab_layout.setupWithViewPager(view_pager);

    }

    public final void setupViewPager(ViewPager viewPager) {

        // The tabs appear in the order the fragments are added: suras, then hizb, then favourites.
        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        sectionsPagerAdapter.addFragment(SuraIndexFragment.newInstance(1), getString(R.string.surat));
        sectionsPagerAdapter.addFragment(HizbIndexFragment.newInstance(2), getString(R.string.quran_hizb));
        sectionsPagerAdapter.addFragment(FavIndexFragment.newInstance(3), getString(R.string.fav));

        viewPager.setAdapter(sectionsPagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one, and finish then removes this index screen.
        Intent myintent = new Intent(IndexTabs.this, MainActivity.class);
        myintent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(myintent);
        finish();
        super.onBackPressed();
    }

    /**
     * Holds fragments and titles in two parallel lists, so position n in one always matches
     * position n in the other. Only addFragment writes to them.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        /**
         * Returns the instance created in setupViewPager. It does not create a new fragment for
         * each call.
         */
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

        /**
         * TabLayout.setupWithViewPager reads this title for each tab's label.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public static class SuraIndexFragment extends Fragment {
        public RecyclerView recyclerView;

        /**
         * The section number is stored in the arguments bundle, which the fragment keeps when it
         * is recreated.
         */
        public static SuraIndexFragment newInstance(int sectionNumber) {
            SuraIndexFragment fragment = new SuraIndexFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Restores the scroll position that save_current_list_position wrote under the same key.
         * Before anything is saved, the default 0 scrolls to the top.
         */
        public final void load_list_view_position(){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                int position = prefs.getInt("lastFirstVisiblePosition_quran_reading_index", 0);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                layoutManager.scrollToPosition(position);
        }

        /**
         * Runs on each tap before the activity finishes, so reopening the index scrolls back to
         * the row that was in view.
         */
        public final void save_current_list_position(){
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int currentFirstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            savePreferences("lastFirstVisiblePosition_quran_reading_index", currentFirstVisible);
        }

        @SuppressLint("ApplySharedPref")
        public final void savePreferences(String key, Integer value)
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt(key, value);
            // commit writes synchronously, so the position is stored before the finish call that
            // follows in the click handler.
            editor.commit();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_reading_surah, container, false);

            recyclerView = view.findViewById(R.id.rec_quran_index);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setHasFixedSize(true);

            // create some static data
            List<Surat_model> items = DataGenerator.getSuraData(getActivity(), QuranPageThemValue);

            //add juz names to index
                List<String> juzNames = DataGenerator.getStringsJuz(getActivity());
                // Each add shifts every later entry down by one, so these indices count the
                // headers already inserted. For example, after the header at 0, original rows 0
                // and 1 sit at 1 and 2, so the header at 3 comes before original row 2. The last
                // insert at 106 needs the list to hold 106 entries at that point, which means at
                // least 77 rows from getSuraData. Juz names and page entries are read at indices 0
                // through 29.
                items.add(0, new Surat_model(juzNames.get(0), Config.getPageForJuzArray[0], true, 0));
                items.add(3, new Surat_model(juzNames.get(1), Config.getPageForJuzArray[1], true, 1));
                items.add(4, new Surat_model(juzNames.get(2), Config.getPageForJuzArray[2], true, 2));
                items.add(6, new Surat_model(juzNames.get(3), Config.getPageForJuzArray[3], true, 3));
                items.add(8, new Surat_model(juzNames.get(4), Config.getPageForJuzArray[4], true, 4));
                items.add(9, new Surat_model(juzNames.get(5), Config.getPageForJuzArray[5], true, 5));
                items.add(11, new Surat_model(juzNames.get(6), Config.getPageForJuzArray[6], true, 6));
                items.add(13, new Surat_model(juzNames.get(7), Config.getPageForJuzArray[7], true, 7));
                items.add(15, new Surat_model(juzNames.get(8), Config.getPageForJuzArray[8], true, 8));
                items.add(17, new Surat_model(juzNames.get(9), Config.getPageForJuzArray[9], true, 9));
                items.add(19, new Surat_model(juzNames.get(10), Config.getPageForJuzArray[10], true, 10));
                items.add(22, new Surat_model(juzNames.get(11), Config.getPageForJuzArray[11], true, 11));
                items.add(24, new Surat_model(juzNames.get(12), Config.getPageForJuzArray[12], true, 12));
                items.add(27, new Surat_model(juzNames.get(13), Config.getPageForJuzArray[13], true, 13));
                items.add(30, new Surat_model(juzNames.get(14), Config.getPageForJuzArray[14], true, 14));
                items.add(33, new Surat_model(juzNames.get(15), Config.getPageForJuzArray[15], true, 15));
                items.add(36, new Surat_model(juzNames.get(16), Config.getPageForJuzArray[16], true, 16));
                items.add(39, new Surat_model(juzNames.get(17), Config.getPageForJuzArray[17], true, 17));
                items.add(43, new Surat_model(juzNames.get(18), Config.getPageForJuzArray[18], true, 18));
                items.add(46, new Surat_model(juzNames.get(19), Config.getPageForJuzArray[19], true, 19));
                items.add(49, new Surat_model(juzNames.get(20), Config.getPageForJuzArray[20], true, 20));
                items.add(54, new Surat_model(juzNames.get(21), Config.getPageForJuzArray[21], true, 21));
                items.add(58, new Surat_model(juzNames.get(22), Config.getPageForJuzArray[22], true, 22));
                items.add(62, new Surat_model(juzNames.get(23), Config.getPageForJuzArray[23], true, 23));
                items.add(65, new Surat_model(juzNames.get(24), Config.getPageForJuzArray[24], true, 24));
                items.add(70, new Surat_model(juzNames.get(25), Config.getPageForJuzArray[25], true, 25));
                items.add(77, new Surat_model(juzNames.get(26), Config.getPageForJuzArray[26], true, 26));
                items.add(84, new Surat_model(juzNames.get(27), Config.getPageForJuzArray[27], true, 27));
                items.add(94, new Surat_model(juzNames.get(28), Config.getPageForJuzArray[28], true, 28));
                items.add(106, new Surat_model(juzNames.get(29), Config.getPageForJuzArray[29], true, 29));



            //set data and list adapter
            SuraAdapterSectioned mAdapter = new SuraAdapterSectioned(getActivity(), items);
            recyclerView.setAdapter(mAdapter);



            // on item list clicked
            mAdapter.setOnItemClickListener(new SuraAdapterSectioned.OnItemClickListener() {
                @Override
                public void onItemClick(View view, Surat_model obj, int position) {
                    save_current_list_position();

                    // equals is called on the static field, so it must be set. initComponent sets
                    // it before these fragments exist.
                    if (QuranPageThemValue.equals("QuranWithTranslation")) {
                        int sura, aya;
                        // An entry whose index is 0 has its sura looked up from its page number
                        // through getSuraForPageArray. Otherwise its index is used as the sura.
                        if (obj.index == 0)
                            sura = Config.getSuraForPageArray[obj.page_number];
                        else
                            sura = obj.index;
                        // juz_number is multiplied by 8 to index the table. For example,
                        // juz_number 2 reads entry 16.
                        aya = Config.getquarterayabArray[obj.juz_number * 8];


                        ReaderFactory.startChapter(getActivity().getApplicationContext(), sura, aya);

                    } else {
                        Intent intent = new Intent(getActivity(), QuranReadingActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                        intent.putExtra("QuranPageThemValue", QuranPageThemValue);
                        getActivity().startActivity(intent);
                    }
                    // Both branches close this index screen after starting the reader.
                    getActivity().finish();
                }

            });

            // This runs after the adapter is attached, so the saved position can be scrolled to.
            load_list_view_position();
            return view;
        }
    }

    public static class HizbIndexFragment extends Fragment {

        public static HizbIndexFragment newInstance(int sectionNumber) {
            HizbIndexFragment fragment = new HizbIndexFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_reading_surah, container, false);

            // Unlike the sura tab, this list keeps no saved scroll position.
            RecyclerView recyclerView = view.findViewById(R.id.rec_quran_index);
            recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
            recyclerView.setHasFixedSize(true);

            // create some static data
            List<Hizb_model> items = DataGenerator.get_hizb_array(getActivity());

            //add juz names to index
            List<String> juzNames = DataGenerator.getStringsJuz(getActivity());
            int juz = 0;
            // Every 9th slot becomes a header, because a header plus 8 hizb quarters fills 9 rows.
            // Inserting at i shifts the quarters, so the next header lands after exactly 8 of
            // them. Indices 0, 9, …, 261 give 30 headers for i below 270.
            for(int i=0;i<270;i++){
                if((i%9)==0){
                    // juz is incremented before use, so header juz numbers start at 1. That is why
                    // the click handler subtracts 1.
                    juz++;
                    // Serial 1000 marks a header row, and the click handler tests for it.
                    items.add((i), new Hizb_model(1000, juzNames.get(i/9), Config.getPageForJuzArray[(i/9)], true, juz));
                    }
            }


            //set data and list adapter
            HizbAdapterSectioned mAdapter = new HizbAdapterSectioned(getActivity(), items);
            recyclerView.setAdapter(mAdapter);

            // on item list clicked
            mAdapter.setOnItemClickListener(new HizbAdapterSectioned.OnItemClickListener() {

                @Override
                public void onItemClick(View view, Hizb_model obj, int position) {

                    if (QuranPageThemValue.equals("QuranWithTranslation")) {
                        int aya, sura;

                        // A quarter row carries its own aya and sura. A header row, with serial
                        // 1000, derives both from its juz and its page.
                        if(obj.serial!=1000){
                        aya = obj.aya_number;
                        sura = obj.sura_number;
                        }
                        else {
                            // This corrects for the 1-based juz count. For example, juz 3 gives
                            // (3-1)*8 = 16, the same entry the sura tab reads for its 0-based juz
                            // 2.
                            aya = Config.getquarterayabArray[(obj.juz_number-1)*8];
                            sura = Config.getSuraForPageArray[obj.page_number];
                        }
                         // The argument order is sura, then aya.
                         ReaderFactory.startChapter(getActivity().getApplicationContext(), sura, aya);
                    }
                     else {


                        // open the reader activity
                        Intent intent = new Intent(getActivity(), QuranReadingActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                        intent.putExtra("QuranPageThemValue", QuranPageThemValue);
                        // Unlike the other tabs, this handler does not finish the activity, so the
                        // index stays on the back stack beneath the reader.
                        getActivity().startActivity(intent);

                    }

                }
            });

            return view;
        }
    }

    public static class FavIndexFragment extends Fragment {

        public static FavIndexFragment newInstance(int sectionNumber) {
            FavIndexFragment fragment = new FavIndexFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_reading_fav, container, false);

            // When the stored last page is 0, no adapter is attached, and the fav layout is
            // returned empty.
            if(PreferenceUtil.getLastPagePref(getActivity()) !=0) {

                // last page index
                RecyclerView recyclerView = view.findViewById(R.id.rec_quran_index);
                recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
                recyclerView.setHasFixedSize(true);

                // create some static data
                List<Surat_model> items = DataGenerator.getlastPage(getActivity(), PreferenceUtil.getLastPagePref(getActivity()));

                //set data and list adapter
                FavAdapterSectioned mAdapter = new FavAdapterSectioned(getActivity(), items);
                recyclerView.setAdapter(mAdapter);

                // favorite bookmark index
                RecyclerView recyclerView2 = view.findViewById(R.id.rec_quran_index_fav);
                recyclerView2.setLayoutManager(new LinearLayoutManager(view.getContext()));
                recyclerView2.setHasFixedSize(true);

                // create some static data
                List<Surat_model> items2 = DataGenerator.getlastPage(getActivity(), PreferenceUtil.getMarkPref(getActivity()));

                //set data and list adapter
                FavAdapterSectioned mAdapter_fav = new FavAdapterSectioned(getActivity(), items2);
                recyclerView2.setAdapter(mAdapter_fav);

                // on item list clicked
                mAdapter.setOnItemClickListener(new FavAdapterSectioned.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Surat_model obj, int position) {

                        // Uses the same sura and aya rule as the sura tab: an index of 0 means the
                        // sura is looked up by page, and juz_number times 8 picks the aya.
                        if (QuranPageThemValue.equals("QuranWithTranslation")) {
                            int sura, aya;
                            if (obj.index == 0)
                                sura = Config.getSuraForPageArray[obj.page_number];
                            else
                                sura = obj.index;
                            aya = Config.getquarterayabArray[obj.juz_number * 8];
                            ReaderFactory.startChapter(getActivity().getApplicationContext(), sura, aya);

                        } else {
                            Intent intent = new Intent(getActivity(), QuranReadingActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                            intent.putExtra("QuranPageThemValue", QuranPageThemValue);
                            getActivity().startActivity(intent);

                        }
                        getActivity().finish();
                    }
                });

                // The bookmark list repeats the last-page handler, so a change to one should be
                // made to both.
                mAdapter_fav.setOnItemClickListener(new FavAdapterSectioned.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Surat_model obj, int position) {

                        if (QuranPageThemValue.equals("QuranWithTranslation")) {
                            int sura, aya;
                            if (obj.index == 0)
                                sura = Config.getSuraForPageArray[obj.page_number];
                            else
                                sura = obj.index;
                            aya = Config.getquarterayabArray[obj.juz_number * 8];
                            ReaderFactory.startChapter(getActivity().getApplicationContext(), sura, aya);

                        } else {
                            Intent intent = new Intent(getActivity(), QuranReadingActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, obj.page_number);
                            intent.putExtra("QuranPageThemValue", QuranPageThemValue);
                            getActivity().startActivity(intent);

                        }
                        getActivity().finish();
                    }
                });
            }


            return view;
        }
    }

    /**
     * Arabic is used only when the Arabic preference is set. Otherwise, when forceRefresh is true,
     * the device's system locale is used. When forceRefresh is false, nothing changes. onCreate
     * passes true, so a locale is always applied there.
     */
    public final void refreshLocale(Context context, boolean forceRefresh) {
        String lang = PreferenceUtil.getArabicPref(this) ? "ar" : null;
        Locale locale = null;
        if ("ar".equals(lang)) {
            locale = new Locale(lang);
        } else if (forceRefresh) {
            locale = Resources.getSystem().getConfiguration().locale;
        } else {
            return;
        }

        updateLocale(context, locale);

        // The application context has its own Resources, so it is updated too. Otherwise strings
        // loaded through it would keep the old locale.
        Context appContext = context.getApplicationContext();
        if(context != appContext) {
            updateLocale(appContext, locale);
        }
    }

    // # --- HELPER --- #
    public final void updateLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        // Setting the layout direction from the locale gives right-to-left layouts when Arabic is
        // chosen.
        config.setLayoutDirection(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public final void update_rewaya_name(TextView tv, String themeKey) {
        String rewayaName;
        // A switch on a null String throws, so a missing key is replaced by the stored theme
        // first.
        if (themeKey == null)
            themeKey= PreferenceUtil.getPageThemePrefString(this);
        // The cases compare exact theme keys, so a new theme needs a case here or it shows the
        // default label.
        switch (themeKey) {

            case "quran_madina_qaloon":
                rewayaName = "قالون عن نافع";
                break;


            case "QuranWithTranslation":
                rewayaName = "قرآن مع الترجمة";
                break;


            case "quran_madina_black":
                rewayaName = "حفص عن عاصم - ابيض واسود";
                break;

            case "quran_madina_warch":
                rewayaName = "ورش عن نافع";
                break;

            case "quran_madina_brown":
                rewayaName = "حفص عن عاصم - بني";
                break;

            case "quran_madina_green":
                rewayaName = "حفص عن عاصم - أخضر";
                break;


            case "quran_madina_sousy":
                rewayaName = "Sousy an abi Amro";
                break;

            case "quran_indopak_frameless":
                rewayaName = "Indopack big line";
                break;

            case "quran_indopak":
                rewayaName = "Indopak";
                break;

            default:
                // Any key not matched above, including an empty one, gets this label.
                rewayaName = "قرآن مع الترجمة حفص عن عاصم";
        }

        tv.setText(rewayaName);
    }
}
