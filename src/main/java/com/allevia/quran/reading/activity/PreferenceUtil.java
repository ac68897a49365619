/*
 * Reads and writes the reader's settings in the app's default SharedPreferences, mostly as getter
 * and setter pairs on keys under the com.allevia.quran.PREF_ prefix. Every setter opens a fresh
 * editor and saves with apply(), so the disk write happens in the background, while a getter
 * called right after already sees the new in-memory value. Getters fall back to a fixed default
 * when a key was never written. setTextSizePref is the only method that reads a value, adjusts it
 * and writes it back in one call.
 */
package com.allevia.quran.reading.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import com.allevia.khalifa.R;

public class PreferenceUtil {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call returns a new Editor, and its changes are kept only when that same editor's
        // apply or commit runs.
        return getPreferences(context).edit();
    }

    public static void setMarkPref(Context context, int level) {
        getEditor(context).putInt("com.allevia.quran.PREF_MARK", level).apply();
    }

    public static int getMarkPref(Context c) {
        // Returns 1 when no mark level has been saved yet.
        return getPreferences(c).getInt("com.allevia.quran.PREF_MARK", 1);
    }

    public static int getOrientation(Context c) {
        // The stored int is whatever the caller passed, unchecked; portrait is the default.
        return getPreferences(c).getInt("com.allevia.quran.PREF_ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
    }

    public static void setOrientation(Context context, int value) {
        getEditor(context).putInt("com.allevia.quran.PREF_ORIENTATION", value).apply();
    }

    public static void setLastPagePref(Context context, int page) {
        getEditor(context).putInt("com.allevia.quran.PREF_LAST_PAGE", page).apply();
    }

    public static int getLastPagePref(Context c) {
        // Page 0 is returned before any page has been saved.
        return getPreferences(c).getInt("com.allevia.quran.PREF_LAST_PAGE", 0);
    }

    public static boolean getArabicPref(Context c) {
        return getPreferences(c).getBoolean("com.allevia.quran.PREF_isArabic", false);
    }

    public static void setArabicPref(Context context, boolean value) {
        getEditor(context).putBoolean("com.allevia.quran.PREF_isArabic", value).apply();
    }

    public static boolean get_daily_vibrate_mode_status(Context c) {
        return getPreferences(c).getBoolean("com.allevia.quran.PREF_daily_vibrate_mode_satatus", false);
    }

    public static void set_daily_vibrate_mode_status(Context context, boolean value) {
        getEditor(context).putBoolean("com.allevia.quran.PREF_daily_vibrate_mode_satatus", value).apply();
    }

    public static void setBgOptionPref(Context context, int level) {
        getEditor(context).putInt("com.allevia.quran.PREF_MUSHAF_BG_OPTION", level).apply();
    }

    public static int getBgOptionPref(Context c) {
        // The default is a generated view id, so callers compare the stored int against R.id
        // values rather than small indexes.
        return getPreferences(c).getInt("com.allevia.quran.PREF_MUSHAF_BG_OPTION", R.id.mushaf_dark_bg_option);
    }

    public static int getPageThemePref(Context c) {
        // This is a separate int key from PREF_PAGE_THEME_STRING below; it defaults to 0.
        return getPreferences(c).getInt("com.allevia.quran.PREF_PAGE_THEME", 0);
    }

    public static void setPageThemePrefString(Context context, String value) {
        getEditor(context).putString("com.allevia.quran.PREF_PAGE_THEME_STRING", value).apply();
    }

    public static String getPageThemePrefString(Context c) {
        // An empty string means no style was chosen yet; QuranRewayaOption maps an empty or
        // unknown value to its first card.
        return getPreferences(c).getString("com.allevia.quran.PREF_PAGE_THEME_STRING", "");
    }

    public static int getdateAdjustment(Context c) {
        return getPreferences(c).getInt("com.allevia.quran.PREF_DATE_ADJUSTMENT", 0);
    }

    public static void setdateAdjustment(Context context, int level) {
        getEditor(context).putInt("com.allevia.quran.PREF_DATE_ADJUSTMENT", level).apply();
    }

    public static void setLastWerdPagePref(Context context, int page) {
        getEditor(context).putInt("com.allevia.quran.PREF_LAST_WERD_PAGE", page).apply();
    }

    /**
     * Moves the stored size by 2 within 10..50 and returns the new value. For example, 18
     * increased gives 20, 50 increased stays 50 and 10 decreased stays 10. A stored value already
     * outside the range is clamped only on the side being moved, so 60 decreased gives 58.
     */
    public static int setTextSizePref(Context context, boolean increase) {
        int size = getTextSizePref(context);

        if (increase)
            size = Math.min(size + 2, 50);
        else
            size = Math.max(size - 2, 10);

        getEditor(context).putInt("com.allevia.quran.PREF_TEXT_SIZE", size).apply();

        return size;
    }

    public static int getTextSizePref(Context c) {
        return getPreferences(c).getInt("com.allevia.quran.PREF_TEXT_SIZE", 18);
    }

    public static void setTextColorPref(Context context, String value) {
        getEditor(context).putString("com.allevia.quran.PREF_TEXT_COLOR", value).apply();
    }

    public static String getTextColorPref(Context c) {
        // Colours are stored as the strings given, with a default of black text on a white
        // (#ffffff) background.
        return getPreferences(c).getString("com.allevia.quran.PREF_TEXT_COLOR", "#000000");
    }

    public static void setBackColorPref(Context context, String value) {
        getEditor(context).putString("com.allevia.quran.PREF_BACK_COLOR", value).apply();
    }

    public static String getBackColorPref(Context c) {
        return getPreferences(c).getString("com.allevia.quran.PREF_BACK_COLOR", "#ffffff");
    }
}
