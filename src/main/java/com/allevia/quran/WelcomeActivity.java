/*
 * Shows the first-run introduction as a swipeable series of slide layouts, with a row of page dots
 * and Skip and Next buttons. onCreate applies the locale and makes the window draw under a
 * transparent status bar. It then builds the layouts array before attaching the adapter and page
 * listener, which both read that array. Each page change redraws the dots and, on the last slide,
 * switches Next to an OK label. Leaving by Skip, or by Next past the last slide, marks the first
 * launch as done and opens MainActivity.
 */
package com.allevia.quran;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.PreferenceUtil;

import java.util.Locale;

public class WelcomeActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public LinearLayout dotsLayout; //which contains the translucent dots
    public Button btnSkip, btnNext;


    public ExtraPreferenceManager prefManager;


    // layouts of all welcome sliders
    public int[] layouts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }catch (Exception e){}

        // Runs before super.onCreate so that every slide is inflated with the chosen locale and
        // its layout direction.
        refreshLocale(this, true); // apply the saved locale, falling back to the system locale
        super.onCreate(savedInstanceState);

        get_full_screen();

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.slide_screen01,
                R.layout.slide_screen02,
                R.layout.slide_screen03,
                R.layout.slide_screen04,
                R.layout.slide_screen05,
                R.layout.slide_screen06,
                R.layout.slide_screen07,
                R.layout.slide_screen08,
                R.layout.slide_screen09,
                R.layout.slide_screen10,
                R.layout.slide_screen11,
                R.layout.slide_screen13,
                R.layout.slide_screen14,
                R.layout.slide_screen12,
                R.layout.slide_screen15,
                R.layout.slide_screen16,
                R.layout.slide_screen17,
                R.layout.slide_screen18,
                R.layout.slide_screen26};

        // Needs layouts already built, because the dot count is layouts.length. The array holds 19
        // slides in the order listed, with screen13 and screen14 before screen12, so the last
        // index is 18.
        addBottomDots(0);
        // making notification bar transparent
        changeStatusBarColor();

        MyViewPagerAdapter myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // The listener field is created with the activity, but it reads layouts and the buttons
        // only when a page is selected, which happens after this setup.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        btnSkip.setOnClickListener(view -> launchHomeScreen());



        btnNext.setOnClickListener(view -> {

            // Gives the index of the page after the current one. On the last page, 18, it gives
            // 19, which equals layouts.length, so Next opens the home screen instead of paging.
            int current = getItem(+1);
            if (current < layouts.length) {
                // move to next screen
                viewPager.setCurrentItem(current);
            } else {
                launchHomeScreen();
            }
        });


    }


    //gets active ,inactive dots in an array dotsArray, which is used later on to be inserted in dotsLayout
    public final void addBottomDots(int currentPage) {
        // Rebuilds every dot on each call. All dots take the first inactive colour, then only the
        // dot at currentPage takes the first active colour, so currentPage must be a valid index
        // into layouts.
        TextView[] dotsArray = new TextView[layouts.length];//declared an array

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dotsArray.length; i++) {
            dotsArray[i] = new TextView(this);
            dotsArray[i].setTextSize(35);
            dotsArray[i].setTextColor(colorsInactive[0]);

            // The fromHtml overload that takes a flag exists from API 24 (N); older levels use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dotsArray[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            } else {
                dotsArray[i].setText(Html.fromHtml("&#8226;"));
            }
            dotsLayout.addView(dotsArray[i]);
        }
        // The guard skips the highlight only when there are no slides.
        if (dotsArray.length > 0)
            dotsArray[currentPage].setTextColor(colorsActive[0]);
    }

    public final int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    public final void launchHomeScreen() {
        prefManager = new ExtraPreferenceManager(this);
        // Marks the first launch as done through ExtraPreferenceManager, whose isFirstTimeLaunch
        // decides in SplashActivity whether this screen opens. finish() keeps this screen off the
        // back stack.
        prefManager.setFirstTimeLaunch(false);
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        finish();
    }

    //	viewPager change listener
    public final ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            addBottomDots(position);

            // changing the next button text 'NEXT' / 'OK'
            if (position == layouts.length - 1) {
                // last page. make button text OK
                btnNext.setText(getString(R.string.Ok));
                // Skip is hidden on the last slide because Next now leaves the introduction.
                // Moving back to any earlier slide shows Skip again.
                btnSkip.setVisibility(View.GONE);
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /** View pager adapter  */
    public class MyViewPagerAdapter extends PagerAdapter {

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates this position's slide and attaches it to the container, as instantiateItem
            // must. The returned view is the key that isViewFromObject matches and destroyItem
            // removes.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }
    }


    public final void changeStatusBarColor() {
        Window window = getWindow();
        // The flag lets the window paint the status bar background, and the transparent colour
        // lets the slides drawn behind it by get_full_screen show through.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    // lay the content out behind the status bar
    private void get_full_screen(){
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public final void refreshLocale(Context context, boolean saveLocale) {

        Locale locale = null;

        String savedLocale = PreferenceUtil.getArabicPref(this) ? "ar" : null; // get locale from preferences
        // Uses the same locale choice as Setting: Arabic when the preference is on, otherwise the
        // system locale, because onCreate passes true.
        if ("ar".equals(savedLocale)) locale = new Locale("ar");
        else if (saveLocale) locale = Resources.getSystem().getConfiguration().locale; // fall back to the system locale
        else return;

        updateLocale(context, locale);

        // update application scope locale as well
        Context app = context.getApplicationContext();
        if (context != app) updateLocale(app, locale);



    }

    public final void updateLocale(Context context, Locale locale) {
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration(); // current configuration
        conf.locale = locale;
        conf.setLayoutDirection(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());

    }



}
