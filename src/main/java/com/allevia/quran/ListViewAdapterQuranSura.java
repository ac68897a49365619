/*
 * Binds a list of string maps to rows of song_down_layout4, showing the English title, description
 * and an Arabic title drawn in an asset font with a gradient. A row's isDownloaded value decides
 * whether it offers the download icon or the play and delete icons. Taps on the download and
 * delete icons go to the MyInterface listener with the row position. Every position is its own
 * view type, so a recycled row view only comes back to the position it was built for.
 */
package com.allevia.quran;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allevia.khalifa.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row adapter whose download and delete icons report the row position to
 * MyInterface.onRowAction, with action code 1 for download and 2 for delete.
 */
public class ListViewAdapterQuranSura extends BaseAdapter {
    public final MyInterface listener;
    public final ArrayList<HashMap<String, String>> list;
    public final Activity activity;

    public ListViewAdapterQuranSura(Activity activity, ArrayList<HashMap<String, String>> list, MyInterface listener) {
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
        // One view type per row, matching getItemViewType, which returns the position. With an
        // empty list it falls back to the base count, since a list view needs at least one type.
        return  getCount() > 0 ? getCount() : super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
       return  position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated only when no recycled view is given; a reused view has its texts, icons and
        // listeners set again below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.song_down_layout4, null);
        }
        TextView english = convertView.findViewById(R.id.english);
        TextView english_description = convertView.findViewById(R.id.english_description);
        TextView arabic = convertView.findViewById(R.id.arabic);
        ImageView img_songs_online_download = convertView.findViewById(R.id.img_songs_online_download);
        ImageView img_songs_online_play = convertView.findViewById(R.id.img_songs_online_play);
        ImageView img_songs_online_delete = convertView.findViewById(R.id.img_songs_online_delete);
        HashMap<String, String> map = list.get(position);
        // Setting each list row with the values from item
        english.setText(map.get("First"));
        english_description.setText(map.get("Second"));
        arabic.setText(map.get("Third"));
        try {
                // Any failure creating the font or shader is ignored, leaving the default
                // typeface.
                Typeface font = Typeface.createFromAsset(convertView.getContext().getAssets(), "fonts/ICommon.ttf");
                arabic.setTypeface(font);
                Shader textShader=new LinearGradient(0, 0, 150, 150,
                        new int[]{Color.rgb(109,187,203),Color.rgb(19,89,103)},
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                arabic.getPaint().setShader(textShader);
        } catch (Exception ignore) {
        }

        // Boolean.valueOf is false for null or any text other than "true". Both branches set all
        // three icons, because a reused row view keeps the visibility of its last bind.
        if (Boolean.valueOf(map.get("isDownloaded"))){
            img_songs_online_download.setVisibility(View.GONE);
            img_songs_online_play.setVisibility(View.VISIBLE);
            img_songs_online_delete.setVisibility(View.VISIBLE);
        } else {
            img_songs_online_download.setVisibility(View.VISIBLE);
            img_songs_online_play.setVisibility(View.GONE);
            img_songs_online_delete.setVisibility(View.GONE);
        }
        // Listeners are set on every bind so the position each one captures is the row's current
        // one.
        img_songs_online_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        listener.onRowAction(position,1);
            }
        });

        img_songs_online_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
       listener.onRowAction(position,2);

            }
        });
        return convertView;
    }
}
