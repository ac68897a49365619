/*
 * Saves a playback index in the private "STREAM1" preferences file and can erase that whole file.
 */
package com.allevia.quran.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class StorageUtil {

    public SharedPreferences preferences;
    public final Context context;

    public StorageUtil(Context context) {
        this.context = context;
    }

    public void storeAudioIndex(int index) {
        // The preferences handle is fetched again on each call, so the field holds whichever file
        // was opened last.
        preferences = context.getSharedPreferences("STREAM1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("audioIndex", index);
        editor.apply();
    }

    //Clear cached playlist
    @SuppressLint("ApplySharedPref")
    public void clearCachedAudioPlaylist() {
        preferences = context.getSharedPreferences("STREAM1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();
        // commit writes synchronously, so the file is already cleared when the method returns;
        // storeAudioIndex uses apply instead.
        editor.commit();
    }

}
