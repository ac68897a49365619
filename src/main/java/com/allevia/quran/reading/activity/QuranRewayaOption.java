/*
 * Shows a swipeable carousel of nine Mushaf page styles and opens the reader in the chosen one.
 * Each card is built from the same index in styleImages, styleTitles, styleSubtitles and
 * stylePrints. onCreate first applies the saved language, then builds the arrays, the dot
 * indicator and the adapter, and jumps to the card that matches the saved style key. The Next
 * button cycles through the cards, and each page change redraws the dots. The select button maps
 * the current card to a style key, starts a reader, saves the key and closes this screen.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.allevia.khalifa.R;
import com.allevia.quran.Tools;
import com.allevia.quran.reader.utils.reader.factory.ReaderFactory;

import java.util.Locale;

public class QuranRewayaOption extends AppCompatActivity {

    /**
     * These four arrays run in parallel and need nine entries each. That count of 9 is also
     * written into bottomProgressDots, the Next button, the key list in onCreate and the switch in
     * the select handler.
     */
    public final int[] styleImages = new int[]{
            R.drawable.img_wizard_0, R.drawable.img_wizard_1, R.drawable.img_wizard_2, R.drawable.img_wizard_3
            , R.drawable.img_wizard_4, R.drawable.img_wizard_5, R.drawable.img_wizard_6, R.drawable.img_wizard_7,R.drawable.img_wizard_8};
    public String[] styleTitles;
    public String[] styleSubtitles;
    public String[] stylePrints;

    public ViewPager viewPager;
    public MyViewPagerAdapter myViewPagerAdapter;
    public Button btnNext;
    public Button selected;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // This runs before super.onCreate so that setContentView and the getString calls below
        // already resolve resources in the chosen locale.
        refreshLocale(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_rewayah);



        viewPager = findViewById(R.id.view_pager);
        btnNext = findViewById(R.id.btn_next);
        selected = findViewById(R.id.selected);

        // Indexes 6 and 7 share one title and differ only in the second line from
        // styleSubtitles.
        styleTitles = new String[]{
                getString(R.string.ayatWithTranslation)
                , getString(R.string.madina_green)
                , getString(R.string.madina_brown)
                , getString(R.string.madina_black)
                , getString(R.string.warch)
                , getString(R.string.qaloon)
                , getString(R.string.indopak)
                , getString(R.string.indopak)
                , getString(R.string.sousy)
        };

        // Blank entries still add a trailing line to the card text, because the adapter always
        // joins title, subtitle and print with newlines.
        stylePrints = new String[]{
                ("")
                , getString(R.string.madina_green_year)
                , getString(R.string.madina_brown_year)
                , getString(R.string.madina_brown_year)
                , ("")
                , ("")
                , ("")
                , ("")
                , ("")
        };
        styleSubtitles = new String[]{
                getString(R.string.arab_all)
                , getString(R.string.arab_east)
                , getString(R.string.arab_east)
                , getString(R.string.arab_east)
                , getString(R.string.arab_west)
                , getString(R.string.arab_Libya)
                , getString(R.string.india_style)
                , getString(R.string.india_style_frameless)
                , getString(R.string.sousy_style)
        };

        // adding bottom dots
        bottomProgressDots(0);

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        viewPager.setClipToPadding(false);
        viewPager.setPadding(0, 0, 0, 0);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_margin_overlap)); // this if set margin in viewpager item
        // Keeps up to four pages on each side of the current one alive, so neighbouring cards are
        // not re-inflated while swiping.
        viewPager.setOffscreenPageLimit(4);

        // select item view pager is viewed Mushaf design
        // Only the style's key is stored (PREF_PAGE_THEME_STRING); its card number is that key's place below plus one.
        int savedCard = java.util.Arrays.asList("QuranWithTranslation", "quran_madina_green", "quran_madina_brown", "quran_madina_black", "quran_madina_warch",
                "quran_madina_qaloon", "quran_indopak", "quran_indopak_frameless", "quran_madina_sousy").indexOf(PreferenceUtil.getPageThemePrefString(QuranRewayaOption.this)) + 1;
        // After one is subtracted again, a saved "quran_madina_black" lands on card 3. An empty or
        // unknown key makes indexOf return -1, which ends at -1 and is clamped to card 0 on the
        // next line.
        savedCard = savedCard - 1;
        if (savedCard < 0) savedCard = 0;
        viewPager.setCurrentItem(savedCard);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem();
                // With nine cards, pressing Next on card 8 wraps back to card 0 instead of going
                // past the end.
                if (current + 1 < 9) {
                    // move to next screen
                    viewPager.setCurrentItem(current + 1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }


        });

        selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager.getCurrentItem();
                String QuranPageThemValue = "";
                // Card 0 builds no intent: it opens chapter 1 through ReaderFactory and only
                // records the key.
                if (current == 0) {
                    ReaderFactory.startChapter(QuranRewayaOption.this,1);
                    QuranPageThemValue = "QuranWithTranslation";
                } else {
                    // Each case puts the same key into the intent that is later stored in
                    // preferences. The reader gets the style through the extra, and the preference
                    // lets onCreate preselect this card next time.
                    Intent intent = new Intent(QuranRewayaOption.this, QuranReadingActivity.class);

                switch (current){
                    case 1:
                        QuranPageThemValue = "quran_madina_green" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                    case 2:
                        QuranPageThemValue = "quran_madina_brown" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                    case 3:
                        QuranPageThemValue = "quran_madina_black" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                    case 4:
                        QuranPageThemValue = "quran_madina_warch" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                    case 5:
                        QuranPageThemValue = "quran_madina_qaloon" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                    case 6:
                        QuranPageThemValue = "quran_indopak" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                    case 7:
                        QuranPageThemValue = "quran_indopak_frameless" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                    case 8:
                        QuranPageThemValue = "quran_madina_sousy" ;
                        intent.putExtra("QuranPageThemValue",QuranPageThemValue); break;
                }
                startActivity(intent);
                }
                // The key is saved after the activity has been started. finish() then removes this
                // chooser, so Back from the reader does not return to it.
                PreferenceUtil.setPageThemePrefString(QuranRewayaOption.this, QuranPageThemValue);
                finish();

            }
        });

        Tools.setSystemBarColor(this, R.color.black);
        Tools.setSystemBarLight(this);

    }

    // viewpager change listener
    public ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            bottomProgressDots(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Rebuilds all nine dots on every call instead of updating two, so the result does not depend
     * on the previous state. Every dot starts tinted grey_20, and the dot at current_index is then
     * tinted light_green_600. current_index must be within 0..8.
     */
    public final void bottomProgressDots(int current_index) {
        LinearLayout dotsLayout = findViewById(R.id.layoutDots);
        ImageView[] dots = new ImageView[9];

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(this);

            // The size and margins are raw pixels, not dp, so the dots look smaller on denser
            // screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            params.setMargins(10, 10, 10, 10);
            dots[i].setLayoutParams(params);
            dots[i].setImageResource(R.drawable.shape_circle);
            dots[i].setColorFilter(getResources().getColor(R.color.grey_20), PorterDuff.Mode.SRC_IN);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[current_index].setImageResource(R.drawable.shape_circle);
            dots[current_index].setColorFilter(getResources().getColor(R.color.light_green_600), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Builds each card on demand from the parallel arrays. The inflated view itself is the page
     * key, which is why isViewFromObject compares by identity and destroyItem casts the object
     * back to a View.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        public LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.item_card_wizard, container, false);

            ((TextView) view.findViewById(R.id.title)).setText(styleTitles[position] + "\n" + styleSubtitles[position] + "\n" + stylePrints[position]);
            // If decoding the drawable directly runs out of memory, the same resource is loaded
            // again through Glide, which decodes it off the main thread.
            try {
                ((ImageView) view.findViewById(R.id.image)).setImageResource(styleImages[position]);
            } catch (OutOfMemoryError e) {
                Glide.with(view.findViewById(R.id.image).getContext()).load(styleImages[position]).into(((ImageView) view.findViewById(R.id.image)));
            }
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // The page count follows styleTitles, so the other three arrays must be at least as
            // long.
            return styleTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The Arabic preference takes priority. Otherwise, force decides between resetting to the
     * device locale from the system resources and leaving the configuration as it is. Both the
     * given context and its application context are updated, so strings fetched through either one
     * match.
     */
    public final void refreshLocale(Context context, boolean force) {
        Locale l = null;
        if (PreferenceUtil.getArabicPref(this)) {
            l = new Locale("ar");
        } else {
            if (force) {
                l = Resources.getSystem().getConfiguration().locale;
            } else {
                return;
            }
        }
        updateLocale(context, l);
        final Context appContext = context.getApplicationContext();
        if (context != appContext) {
            updateLocale(appContext, l);
        }

    }

    /**
     * Changes the resources' current Configuration object in place and pushes it back with
     * updateConfiguration. Setting the layout direction from the locale gives right-to-left layout
     * for Arabic.
     */
    public final void updateLocale(Context context, Locale l) {
        final Resources res = context.getResources();
        final Configuration config = res.getConfiguration();
        config.locale = l;
        config.setLayoutDirection(l);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

}
