/*
 * Turns the entries returned by LnaguageClass.GuranAya into one map per entry, with the keys
 * songTitle and songPath.
 */
package com.allevia.quran;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class SongsManager {

    /**
     * Each getPlayList call appends to this same list and returns it, so a second call also
     * returns the first call's maps.
     */
    public final ArrayList<HashMap<String, String>> songsList = new ArrayList<>();

    // Constructor
    public SongsManager(){

    }

    public ArrayList<HashMap<String, String>> getPlayList(Context context,String OrderType, String author, String order_by, String fav) {

        ArrayList<AuthorClass> allsuraname = new LnaguageClass().GuranAya(context,OrderType,author,order_by,fav);

        for (AuthorClass song : allsuraname) {
            HashMap<String, String> song_map = new HashMap<>();

            // arabicName and EnglishName are joined with no separator.
            song_map.put("songTitle", song.arabicName + song.EnglishName);
            song_map.put("songPath", song.ImgUrl);

            // Adding each song to SongList
            songsList.add(song_map);
        }
        // return songs list array
        return songsList;
    }

}
