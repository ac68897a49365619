/*
 * Reads and writes the app's settings in the default SharedPreferences: location, timezone, city,
 * reminder and call-to-prayer switches, font size, prayer calculation choices and per-prayer
 * offsets. Each setter opens a fresh editor and calls apply, so the write reaches disk
 * asynchronously while a getter sees the new value at once. Most numbers are stored as strings and
 * parsed back by the getters. Switches are stored as booleans and offsets as plain ints, and a
 * getter must read the same type its setter wrote.
 */
package com.allevia.quran.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.allevia.khalifa.R;

import java.util.TimeZone;

public class PreferenceUtil
{

  public static SharedPreferences getPreferences( Context context )
  {
    return PreferenceManager.getDefaultSharedPreferences( context );
  }

  public static SharedPreferences.Editor getEditor( Context context )
  {
    return getPreferences( context ).edit();
  }

  public static void setLatitudePref( Context context, double latitude )
  {
    // The value is stored as text, for example 21.42 becomes "21.42", and getLatitudePref parses
    // it back.
    getEditor( context ).putString( "com.allevia.quarn.PREF_LATITUDE", String.valueOf(latitude) ).apply();
  }

  public static double getLatitudePref( Context context )
  {
    String val = getPreferences( context ).getString( "com.allevia.quarn.PREF_LATITUDE", "0" );
    // A missing key yields "0" and so 0.0, and an empty string also gives 0. Any other non-numeric
    // text makes Double.valueOf throw NumberFormatException.
    if( val != null && val.length() != 0)
      return Double.valueOf( val );
    else
      return 0;
  }

  public static void setLongitudePref( Context context, double longitude )
  {
    getEditor( context ).putString( "com.allevia.quarn.PREF_LONGITUDE", String.valueOf(longitude) ).apply();
  }

  public static double getLongitudePref( Context context )
  {
    String val = getPreferences( context ).getString( "com.allevia.quarn.PREF_LONGITUDE", "0" );
    if( val != null && val.length() != 0)
      return Double.valueOf( val );
    else
      return 0;
  }

  public static void setTimezonePref( Context context, String timezone )
  {
    getEditor( context ).putString( context.getString( R.string.pref_city_key ), String.valueOf(timezone) ).apply();
  }

  public static String getTimezonePref( Context context )
  {
    // The key comes from a string resource. When nothing has been saved, the device's current
    // timezone id is returned.
    return getPreferences( context ).getString( context.getString( R.string.pref_city_key ), TimeZone.getDefault().getID() );
  }
  public static String getCity( Context context )
  {
   // Returns an empty string when no city has been saved.
   return getPreferences( context ).getString( "compass_city","" );
  }

  public static void setCity( Context context, String city )
  {
    getEditor( context ).putString( "compass_city",city ).apply();
  }

  public static void setRemindPref( Context context, int remindId )
  {
    getEditor( context ).putString( "com.allevia.quarn.PREF_REMIND", String.valueOf(remindId) ).apply();
  }

  public static int getRemindPref( Context context )
  {
    // A key that was never saved gives "0" and so 0. Only an explicitly stored empty string falls
    // back to the rdb_30 id.
    String val = getPreferences( context ).getString( "com.allevia.quarn.PREF_REMIND", "0" );
    if( val != null && val.length() != 0 )
      return Integer.valueOf( val );
    else
      return R.id.rdb_30;
  }
  public static void setHadithFontSize( Context context, int fontSize )
  {
    getEditor( context ).putString( "com.allevia.quarn.PREF_HADITH_FONT_SIZE", String.valueOf(fontSize) ).apply();
  }

  public static int getHadithFontSize( Context context )
  {
    // Defaults to 20 when never saved.
    String val = getPreferences( context ).getString( "com.allevia.quarn.PREF_HADITH_FONT_SIZE", "20" );
    if( val != null && val.length() != 0 )
      return Integer.valueOf( val );
    else
      return R.id.rdb_30;
  }

  public static boolean getPrefRemindStatus( Context context )
  {
    return getPreferences( context ).getBoolean( "com.allevia.quarn.PREF_REMIND_STATUS", false );
  }

  public static void setPrefRemindStatus( Context context, boolean isChecked )
  {
    getEditor( context ).putBoolean( "com.allevia.quarn.PREF_REMIND_STATUS", isChecked ).apply();
  }
  public static boolean getPrefRemind_silent_Status( Context context )
  {
    return getPreferences( context ).getBoolean( "com.allevia.quarn.PREF_REMIND_SILENT", false );
  }

  public static void setPrefRemind_silent_Status( Context context, boolean isChecked )
  {
    getEditor( context ).putBoolean( "com.allevia.quarn.PREF_REMIND_SILENT", isChecked ).apply();
  }

  public static void setAthanPref( Context context, boolean isChecked )
  {
    getEditor( context ).putBoolean( "com.allevia.quarn.PREF_ATHAN", isChecked ).apply();
  }

  public static boolean getAthanPref( Context context )
  {
    return getPreferences( context ).getBoolean( "com.allevia.quarn.PREF_ATHAN", false );
  }

  public static void setAthan_silent_Pref( Context context, boolean isChecked )
  {
    getEditor( context ).putBoolean( "com.allevia.quarn.PREF_ATHAN_SILENT", isChecked ).apply();
  }

  public static boolean getAthan_silent_Pref( Context context )
  {
    return getPreferences( context ).getBoolean( "com.allevia.quarn.PREF_ATHAN_SILENT", false );
  }

    public static boolean getFirstTimePrayer( Context context )
    {
        // Defaults to true, so a fresh install reports a first run until false is stored under
        // this key.
        return getPreferences( context ).getBoolean( "com.allevia.quarn.PREF_First_time_prayer", true );
    }

    public static void setFirstTimePrayer( Context context,  boolean status)
    {
        getEditor( context ).putBoolean( "com.allevia.quarn.PREF_First_time_prayer", status ).apply();
    }

  public static int getCalcMethodPref( Context context )
  {
    final String calcMethodKey = context.getString( R.string.pref_organization_key );
    final String calcMethodDefault = context.getString( R.string.default_organization );

    final String calcMethodValue = getPreferences( context ).getString( calcMethodKey, calcMethodDefault );

    // The default comes from a string resource. An empty stored value gives 0; otherwise the text
    // must be an integer or parseInt throws.
    return calcMethodValue != null && !TextUtils.isEmpty( calcMethodValue ) ? Integer.parseInt( calcMethodValue ) : 0;

  }

  public static int getJuristicMethodPref( Context context )
  {
    final String juristicMethodKey = context.getString( R.string.pref_asr_madhab_key );
    final String juristicMethodDefault = "0";

    final String juristicMethodValue = getPreferences( context ).getString( juristicMethodKey, juristicMethodDefault );

    // There is no empty check here, so an empty stored string also makes parseInt throw.
    return Integer.parseInt( juristicMethodValue );
  }

  public static int[] getOffsetsPref( Context context )
  {
    final String[] offsetsKeys = context.getResources().getStringArray( R.array.pref_offsets_settings_key_array );
    // There are seven slots. Keys beyond the seventh would overflow the array, and fewer keys
    // leave the remaining slots at 0.
    int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };
    SharedPreferences settings = getPreferences( context );

    for( int i = 0; i < offsetsKeys.length; i++ )
      offsets[ i ] = settings.getInt( offsetsKeys[ i ], 0 );

    return offsets;
  }

}
