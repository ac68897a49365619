/*
 * Sets up the reading toolbar as the activity's action bar with a custom title view and, if asked,
 * an up button that acts as back.
 */
package com.allevia.quran.reading.activity;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.allevia.khalifa.R;

public class ActivityUtils {

    /**
     * Shortcut that always turns the back button on.
     */
    public static void setupToolbar(AppCompatActivity activity, String text){
        setupToolbar(activity,text,true);
    }

    public static void setupToolbar(AppCompatActivity activity,String text, boolean back){
        Toolbar toolbar=activity.findViewById(R.id.toolbar_reading);

        // The toolbar's own title is a single space; the real title goes into tv_toolbar_title at
        // the end.
        toolbar.setTitle(" ");
        activity.setSupportActionBar(toolbar);
        TextView textView=activity.findViewById(R.id.tv_toolbar_title);
        activity.setSupportActionBar(toolbar);


        if (activity.getSupportActionBar() != null&&back){
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

            // The navigation icon sends a normal back press to the activity.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });



        }



        // Set whether or not the back button was turned on.
        textView.setText(text);

    }

}
