/*
 * Binds a list of string maps to rows of song_down_layout3, with keys First, Second and Third
 * filling the English, Arabic and Juz text fields. Each row's favourite icon passes its tap to the
 * MyInterface listener.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevia.khalifa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Favourites row adapter; tapping the favourite icon calls onRowAction with the position as both
 * arguments.
 */
public class ListViewAdapter_fav extends BaseAdapter {
    public final MyInterface listener;
    public final ArrayList<HashMap<String, String>> list;
    public final Activity activity;

    public ListViewAdapter_fav(Activity activity, ArrayList<HashMap<String, String>> list, MyInterface listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getViewTypeCount() {
       return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return  position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled view is given. A reused view has all three texts and the
        // icon listener replaced below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = Objects.requireNonNull(inflater).inflate(R.layout.song_down_layout3, null);
        }

        TextView english = convertView.findViewById(R.id.english);
        TextView arabic = convertView.findViewById(R.id.arabic);
        TextView Juz = convertView.findViewById(R.id.Juz);
        ImageView img_songs_fav = convertView.findViewById(R.id.img_songs_fav);
        HashMap<String, String> map = list.get(position);
        // Setting each list row with the values from item
        english.setText(map.get("First"));
        arabic.setText(map.get("Second"));
        Juz.setText(map.get("Third"));

        // A new listener is attached on each bind, so a recycled row reports its current position
        // and not the one it was first built for.
        img_songs_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRowAction(position,position);
            }
        });
        return convertView;
    }
}
