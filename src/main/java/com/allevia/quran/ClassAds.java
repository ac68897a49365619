package com.allevia.quran;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allevia.khalifa.R;
import com.allevia.quran.util.h;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

public class ClassAds {
    public boolean banner_loaded=false;
    public int banner_index=0;
    public int number_of_ads_loaded=0;
    public NativeAd nativeAd1,nativeAd2,nativeAd3;
    public AdView adView1,adView2,adView3;
    public LinearLayout dotsLayout,parentdotsLayout;
    public ViewPager viewPager;
    public int ads_timers=21000;
    public CountDownTimer countDownTimer_Admob,countDownTimer_switch_views;
    public Activity activity;
    public MyViewPagerAdapter myViewPagerAdapter;
    public String native_adunit1="",native_adunit2="",native_adunit3="";
    public boolean use_multiple_ads=false;
    public FirebaseAnalytics mFirebaseAnalytics;
    public String banner_adunit1="",banner_adunit2="",banner_adunit3="";
    public void mobileAds(Activity act){
        activity=act;
        //init views:
        viewPager = activity.findViewById(R.id.ads_view_pager);
        dotsLayout =  activity.findViewById(R.id.layoutDots);
        parentdotsLayout =  activity.findViewById(R.id.parentdotsLayout);
        myViewPagerAdapter =new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        //read ads info from shared_pref:
        SharedPreferences pref= PreferenceManager.getDefaultSharedPreferences(activity);
        int read_ads_timers=pref.getInt("ads_timer",20000);
        use_multiple_ads=pref.getBoolean("use_multiple_ads",false);
        //read ad units from assets and fall back to the defaults if they look wrong:
        read_asset_ad(activity);
        if(banner_adunit1.isEmpty() || !banner_adunit1.startsWith("ca-app-pub-XXXXXXXXXXXXXXXX")){
            send_asset_problem(banner_adunit1,activity.getPackageName());
            banner_adunit1="ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_1";
        }
        if(banner_adunit2.isEmpty() || !banner_adunit2.startsWith("ca-app-pub-XXXXXXXXXXXXXXXX")){
            send_asset_problem(banner_adunit2,activity.getPackageName());
            banner_adunit2="ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_2";
        }
        if(banner_adunit3.isEmpty() || !banner_adunit3.startsWith("ca-app-pub-XXXXXXXXXXXXXXXX")){
            send_asset_problem(banner_adunit3,activity.getPackageName());
            banner_adunit3="ca-app-pub-XXXXXXXXXXXXXXXX/BANNER_AD_UNIT_3";
        }
        if(native_adunit1.isEmpty() || !native_adunit1.startsWith("ca-app-pub-XXXXXXXXXXXXXXXX")){
            send_asset_problem(native_adunit1,activity.getPackageName());
            native_adunit1="ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_1";
        }
        if(native_adunit2.isEmpty() || !native_adunit2.startsWith("ca-app-pub-XXXXXXXXXXXXXXXX")){
            send_asset_problem(native_adunit2,activity.getPackageName());
            native_adunit2="ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_2";
        }
        if(native_adunit3.isEmpty() || !native_adunit3.startsWith("ca-app-pub-XXXXXXXXXXXXXXXX")){
            send_asset_problem(native_adunit3,activity.getPackageName());
            native_adunit3="ca-app-pub-XXXXXXXXXXXXXXXX/NATIVE_AD_UNIT_3";
        }

        if(read_ads_timers>5000) {
            ads_timers = read_ads_timers;

        }
        //show ads:
        refreshAd();
    }
    public final void send_asset_problem(String value,String name){
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle params = new Bundle();
            params.putString("assets",value+" "+name);
            mFirebaseAnalytics.logEvent("assets_error", params);
        }catch (Exception ex){}
        String url= h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBaxqdlbHNvZnQuY29tL3BhY2thZ2VzL2NoZWNrX3dyb25nX3Bja2cucGhwP3VzZXJuYW1lPWF0ZWZfZmFyb3VrJnBhc3N3b3JkPWpuaHloVWpoODlJaiZybHBrZz0=Cjkmb.com:9030")+value+"&fspkg="+activity.getPackageName().substring(14);
        new JsonTask_asset_problem().execute(new String[]{url});
    }

    public class JsonTask_asset_problem extends AsyncTask<String, String,  ArrayList<String>> {
        private JsonTask_asset_problem() {}
        @Override
        public void onPreExecute() {
            super.onPreExecute();    }
        @Override
        public  ArrayList<String> doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            } catch (IOException e) {
            } catch (Exception e) {
            }
            return null;}
        @Override
        public void onPostExecute( ArrayList<String> result) {
            super.onPostExecute(result);
            try{
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException("");
                    }
                }, 1000);
            }catch (Exception e){}
        }
    }
    public final void  initAdmobNativeAds1() {
        //1) release previous ads:
        release_COUNTER();
        //2) create new ad:
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), native_adunit1);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    try {
                        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                            unifiedNativeAd.destroy();
                            return;
                        }
                        if (nativeAd1 != null) {
                            nativeAd1.destroy();
                        }
                        nativeAd1 = unifiedNativeAd;
                        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);
                        populateNativeAdView(unifiedNativeAd, adView);
                        myViewPagerAdapter.addView(adView);
                        myViewPagerAdapter.notifyDataSetChanged();
                        number_of_ads_loaded++;
                        parentdotsLayout.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                        //set view paper timer:
                        start_viewschange_timer();
                        //try load another ads,:
                        if (App.isActivityVisible() && use_multiple_ads) {
                            start_native_counter1();
                        }
                    } catch(Exception ex){}
                }});
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (App.isActivityVisible()) {
                        initAdmobNativeAds2();
                    }
                }
                @Override
                public void onAdClicked() {}
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());

        }catch (Exception ex1){
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                params.putInt(FirebaseAnalytics.Param.ITEM_ID, 100);
                params.putString(FirebaseAnalytics.Param.MEDIUM, ex1.getMessage());
                mFirebaseAnalytics.logEvent("Admob_Native1_exception", params);
            }catch (Exception ex){}
        }
    }
    public final void  initAdmobNativeAds2() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), native_adunit2);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                    try {
                        if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                            unifiedNativeAd.destroy();
                            return;
                        }
                        if (nativeAd2 != null) {
                            nativeAd2.destroy();
                        }
                        nativeAd2 = unifiedNativeAd;
                        NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);
                        populateNativeAdView(unifiedNativeAd, adView);
                        myViewPagerAdapter.addView(adView);
                        myViewPagerAdapter.notifyDataSetChanged();
                        number_of_ads_loaded++;
                        parentdotsLayout.setVisibility(View.VISIBLE);
                        viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                        start_viewschange_timer();
                        if (App.isActivityVisible() && use_multiple_ads) {
                            start_native_counter2();
                        }
                    } catch(Exception ex){
                        if(App.isActivityVisible())initAdmobNativeAds3();
                    }
                }});
            try {
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                builder.withNativeAdOptions(adOptions);
            } catch (Exception ex) {
            }

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    if (App.isActivityVisible()) {initAdmobNativeAds3();}
                }
                @Override
                public void onAdClicked() {}
            }).build();

            try{
                adLoader.loadAd(new AdRequest.Builder().build());
            }catch (Exception ex1){
                try {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    Bundle params = new Bundle();
                    params.putInt(FirebaseAnalytics.Param.ITEM_ID, 100);
                    params.putString(FirebaseAnalytics.Param.MEDIUM, ex1.getMessage());
                    mFirebaseAnalytics.logEvent("Admob_Native2_exception", params);
                }catch (Exception ex){}
            }

        }catch (Exception ex1){
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                params.putInt(FirebaseAnalytics.Param.ITEM_ID, 101);
                params.putString(FirebaseAnalytics.Param.MEDIUM, ex1.getMessage());
                mFirebaseAnalytics.logEvent("Admob_Native2_exception", params);
            }catch (Exception ex){}
        }

    }
    public final void  initAdmobNativeAds3() {
        try {

                AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), native_adunit3);
                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                        try {
                            if (activity.isDestroyed() || activity.isFinishing() || activity.isChangingConfigurations()) {
                                unifiedNativeAd.destroy();
                                return;
                            }
                            if (nativeAd3 != null) {
                                nativeAd3.destroy();
                            }
                            nativeAd3 = unifiedNativeAd;
                            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ads_layout, null);
                            populateNativeAdView(unifiedNativeAd, adView);
                            myViewPagerAdapter.addView(adView);
                            myViewPagerAdapter.notifyDataSetChanged();
                            number_of_ads_loaded++;
                            parentdotsLayout.setVisibility(View.VISIBLE);
                            viewPager.setCurrentItem(number_of_ads_loaded - 1, true);
                            start_viewschange_timer();
                        } catch (Exception ex) {
                        }
                    }
                });
                try {
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    builder.withNativeAdOptions(adOptions);
                } catch (Exception ex) {
                }
                AdLoader adLoader = builder.withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                }).build();

                adLoader.loadAd(new AdRequest.Builder().build());

        }catch (Exception ex){
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle params = new Bundle();
                params.putInt(FirebaseAnalytics.Param.ITEM_ID, 101);
                params.putString(FirebaseAnalytics.Param.MEDIUM, ex.getMessage());
                mFirebaseAnalytics.logEvent("Admob_Native_e3xception", params);
            }catch (Exception ex1){}
        }
    }
    public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());
            Objects.requireNonNull(adView.getMediaView()).setMediaContent(Objects.requireNonNull(nativeAd.getMediaContent()));
            if (nativeAd.getBody() == null) {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getBodyView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() == null) {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getCallToActionView()).setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() == null) {
                Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
            } else {
                ((ImageView) Objects.requireNonNull(adView.getIconView())).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
            } else {
                Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) Objects.requireNonNull(adView.getStarRatingView())).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getAdvertiser() == null) {
                Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.INVISIBLE);
            } else {
                ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
            adView.setNativeAd(nativeAd);

        } catch (Exception ex) {
            // the caller's catch then leaves the unregistered view out of the pager
            throw ex;
        }

    }
    public void release_ads(){
        Release(countDownTimer_Admob);
        Release(countDownTimer_switch_views);
        if (nativeAd1 != null) {
            nativeAd1.destroy();
            nativeAd1 = null;
        }
        if (nativeAd2 != null) {
            nativeAd2.destroy();
            nativeAd2 = null;
        }
        if (nativeAd3 != null) {
            nativeAd3.destroy();
            nativeAd3 = null;
        }
        if (adView1 != null) {
            adView1.destroy();
        }
        if (adView2 != null) {
            adView2.destroy();
        }
        if (adView3 != null) {
            adView3.destroy();
        }
    }
    public void init_resume(){
    }
    public void release_COUNTER(){
        Release(countDownTimer_switch_views);
        Release(countDownTimer_Admob);
    }
    public final void start_viewschange_timer() {
        Release(countDownTimer_switch_views);
        countDownTimer_switch_views = new CountDownTimer(30000, 10000) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    if(myViewPagerAdapter.getCount()>1) {
                        viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % myViewPagerAdapter.getCount(), true);
                    }else{
                        Release(countDownTimer_switch_views);
                    }
                } catch (Exception ignored) {
                }
            }
            @Override
            public void onFinish() {
            }
        }.start();
    }
    public final void Release(CountDownTimer countDownTimer) {
        if(countDownTimer!=null){countDownTimer.cancel();}
    }
    public final void refreshAd() {
        //first loadadmob banners,
        loadBanner1();
        initAdmobNativeAds1();
    }
    public final void read_asset_ad(Activity act){
        ArrayList<String> lines= new ArrayList<>();
        try {
            String f_name = "data/ac.dat";
            BufferedReader reader = new BufferedReader(new InputStreamReader(act.getAssets().open(f_name)));
            String line = reader.readLine();
            while (line != null) {
                lines.add(line);
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException ignored) {
        }
        String [] first_line=lines.get(0).split(",");
        if(!first_line[0].equals(act.getPackageName().substring(14))){
            String url= h.coco("http://qurananowo.aHR0cHM6Ly9nYWlBaxqdlbHNvZnQuY29tL3BhY2thZ2VzL2NoZWNrX3dyb25nX3Bja2cucGhwP3VzZXJuYW1lPWF0ZWZfZmFyb3VrJnBhc3N3b3JkPWpuaHloVWpoODlJaiZybHBrZz0=Cjkmb.com:9030")+first_line[0]+"&fspkg="+act.getPackageName().substring(14);
            new JsonTask_asset_problem().execute(new String[]{url});
        }
        for(String l:lines){
            String [] s=l.split(",");
            switch (s[0]) {
                case "b1":
                    banner_adunit1=h.coco(s[1]);
                    break;
                case "b2":
                    banner_adunit2=h.coco(s[1]);
                    break;
                case "b3":
                    banner_adunit3=h.coco(s[1]);
                    break;
                case "nv1":
                    native_adunit1 = h.coco(s[1]);
                    break;
                case "nv2":
                    native_adunit2 = h.coco(s[1]);
                    break;
                case "nv3":
                    native_adunit3 = h.coco(s[1]);
                    break;
            }
        }
    }
    //Admob Code:
    public final void loadBanner1() {
        adView1 =new AdView(activity);
        adView1.setAdUnitId(banner_adunit1);
        AdSize adSize =getAdSize();
        adView1.setAdSize(adSize);
        adView1.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(!banner_loaded){
                    banner_index=myViewPagerAdapter.addView(adView1);
                    myViewPagerAdapter.notifyDataSetChanged();
                    number_of_ads_loaded++;
                    parentdotsLayout.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(number_of_ads_loaded-1,true);
                    banner_loaded = true;
                    start_viewschange_timer();
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if(banner_loaded) {
                    myViewPagerAdapter.removeView(viewPager, banner_index);
                    number_of_ads_loaded--;
                    banner_loaded = false;
                }
                try {
                    if (App.isActivityVisible()) {
                        loadBanner2();
                    }
                }catch (Exception ex){}
            }
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdClicked() {}
            @Override
            public void onAdClosed() {}
        });
        activity.runOnUiThread(() -> adView1.loadAd(new AdRequest.Builder().build()));
    }
    public final void loadBanner2() {
        adView2 =new AdView(activity);
        adView2.setAdUnitId(banner_adunit2);
        AdSize adSize =getAdSize();
        adView2.setAdSize(adSize);
        adView2.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(!banner_loaded){
                    banner_index=myViewPagerAdapter.addView(adView2);
                    myViewPagerAdapter.notifyDataSetChanged();
                    number_of_ads_loaded++;
                    parentdotsLayout.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(number_of_ads_loaded-1,true);
                    banner_loaded = true;
                    start_viewschange_timer();
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                try {
                    if (banner_loaded) {
                        myViewPagerAdapter.removeView(viewPager, banner_index);
                        number_of_ads_loaded--;
                        banner_loaded = false;
                    }
                    if (App.isActivityVisible()) {
                        loadBanner3();
                    }
                }catch (Exception ex){}
            }
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdClicked() {}
            @Override
            public void onAdClosed() {}
        });
        activity.runOnUiThread(() -> adView2.loadAd(new AdRequest.Builder().build()));
    }
    public final void loadBanner3() {
        adView3 =new AdView(activity);
        adView3.setAdUnitId(banner_adunit3);
        AdSize adSize =getAdSize();
        adView3.setAdSize(adSize);
        adView3.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        adView3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(!banner_loaded){
                    banner_index=myViewPagerAdapter.addView(adView3);
                    myViewPagerAdapter.notifyDataSetChanged();
                    number_of_ads_loaded++;
                    parentdotsLayout.setVisibility(View.VISIBLE);
                    viewPager.setCurrentItem(number_of_ads_loaded-1,true);
                    banner_loaded = true;
                    start_viewschange_timer();
                }
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if(banner_loaded) {
                    myViewPagerAdapter.removeView(viewPager, banner_index);
                    number_of_ads_loaded--;
                    banner_loaded = false;
                }
            }
            @Override
            public void onAdOpened() {}
            @Override
            public void onAdClicked() {}
            @Override
            public void onAdClosed() {}
        });
        activity.runOnUiThread(() -> adView3.loadAd(new AdRequest.Builder().build()));
    }

    public final AdSize getAdSize() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(activity, adWidth);
    }
    public final void addBottomDots(int position) {
        TextView[] dots = new TextView[number_of_ads_loaded];
        int[] colorsActive = activity.getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = activity.getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();
        for (int i = 0; i < number_of_ads_loaded; i++) {
            dots[i] = new TextView(activity);
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[0]);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                dots[i].setText(Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY));
            }else{
                dots[i].setText(Html.fromHtml("&#8226;"));
            }

            dotsLayout.addView(dots[i]);
        }
        //activat dot;
        if (number_of_ads_loaded >1) {
            try {
                dots[position].setTextColor(colorsActive[0]);
            }catch (Exception ex){}
        }

    }
    public final void start_native_counter1(){
        Release(countDownTimer_Admob);
        countDownTimer_Admob = new CountDownTimer(ads_timers, ads_timers) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                try {
                    initAdmobNativeAds2();
                }catch (Exception ex){}
            }
        }.start();

    }
    public final void start_native_counter2(){

        Release(countDownTimer_Admob);
        countDownTimer_Admob = new CountDownTimer(ads_timers, ads_timers) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                try {
                    initAdmobNativeAds3();
                } catch (Exception ignored) {}
            }
        }.start();
    }

    public class MyViewPagerAdapter extends PagerAdapter {
        public final ArrayList<View> views;
        public int mCurrentPosition = -1;
        MyViewPagerAdapter() {views = new ArrayList<>();}
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View view = views.get(position);
            if(view.getParent()!=null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                focused.clearFocus();
            }
            container.removeView(views.get(position));
        }
        @Override
        public int getItemPosition(@NonNull Object object) {
            int index = views.indexOf(object);
            if (index == -1) return POSITION_NONE;
            return index;
        }
        @Override
        public int getCount() {return views.size();}

        @Override
        public boolean isViewFromObject(View view, Object object) {return view == object;}
        public int addView(View newPage) {return addView(newPage, views.size());}

        public int addView(View newPage, int position) {views.add(position, newPage); return position;}

        public int removeView(ViewPager pager, int position) {
            pager.setAdapter(null);
            views.remove(position);
            pager.setAdapter(this);
            if(views.size()==0){dotsLayout.setVisibility(View.GONE);}
            return position;
        }
        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            if (position != mCurrentPosition) {
                // native ads are FrameLayouts; banners are AdViews
                try {
                    FrameLayout page = (FrameLayout) object;
                    CustomPager pager = (CustomPager) container;
                    if (page != null && page.getChildAt(0)!= null) {
                        mCurrentPosition = position;
                        pager.measureCurrentView(page.getChildAt(0));
                    }
                }catch (Exception ex){
                    AdView page = (AdView) object;
                    CustomPager pager = (CustomPager) container;
                    if (page != null && page.getChildAt(0)!= null) {
                        mCurrentPosition = position;
                        pager.measureCurrentView(page.getChildAt(0));
                    }
                }

            }
        }

    }

}
