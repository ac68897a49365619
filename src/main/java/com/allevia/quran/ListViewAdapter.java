/*
 * Binds a list of string maps to rows of song_down_layout5, one map per row, reusing recycled row
 * views. Keys First, Fifth, Third and Fourth fill the English title, description, Juz and
 * ayah_number fields. Key Second fills the Arabic title, which is drawn in an asset font with a
 * gradient.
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
import android.widget.TextView;

import com.allevia.khalifa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class ListViewAdapter extends BaseAdapter {
    /**
     * Row data held by reference, so changes to the list show once the list view redraws.
     */
    public final ArrayList<HashMap<String, String>> list;
    public final Activity activity;

    public ListViewAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
        this.activity = activity;
        this.list = list;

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
        // A row is inflated only when no recycled view is given. Otherwise each text below
        // overwrites what the view showed for its earlier row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = Objects.requireNonNull(inflater).inflate(R.layout.song_down_layout5, null);
        }

        TextView english = convertView.findViewById(R.id.english);
        TextView english_description = convertView.findViewById(R.id.english_description);
        TextView arabic = convertView.findViewById(R.id.arabic);
        TextView Juz = convertView.findViewById(R.id.Juz);
        TextView ayah_number = convertView.findViewById(R.id.ayah_number);

        HashMap<String, String> map = list.get(position);
        // Setting each list row with the values from item
        english.setText(map.get("First"));
        english_description.setText(map.get("Fifth"));
        Juz.setText(map.get("Third"));
        ayah_number.setText(map.get("Fourth"));

        // Font and gradient setup is wrapped so that a failure, such as a missing font asset, is
        // ignored instead of ending the bind.
        try {

            Typeface font = Typeface.createFromAsset(convertView.getContext().getAssets(), "fonts/ICommon.ttf");
            arabic.setText(map.get("Second"));
            // The row at position 114 shows a fixed label in place of its Second value.
            if(position == 114){
                arabic.setText("دعاء");
            }
            arabic.setTypeface(font);
            // The gradient runs diagonally from the text origin to 150 by 150 pixels. CLAMP
            // extends the end colours beyond that square.
            Shader textShader=new LinearGradient(0, 0, 150, 150,
                    new int[]{Color.rgb(109,187,203),Color.rgb(19,89,103)},
                    new float[]{0, 1}, Shader.TileMode.CLAMP);
            arabic.getPaint().setShader(textShader);
        } catch (Exception ignore) {
      }
        return convertView;
    }
}
