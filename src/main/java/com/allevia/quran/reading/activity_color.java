/*
 * Builds one full-width swatch in code for each hex string of picker_colors. Tapping a swatch
 * returns that string in the "color" extra with RESULT_OK.
 */
package com.allevia.quran.reading;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;

/**
 * Colour picker: one swatch per entry of picker_colors; a tap returns its hex string in the extra
 * "color".
 */
public class activity_color extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);
        LinearLayout list = findViewById(R.id.color_list);
        int height = getResources().getDimensionPixelSize(R.dimen.color_swatch_height);
        for (String hex : getResources().getStringArray(R.array.picker_colors)) {
            View swatch = new View(this);
            // Each entry must be in a form Color.parseColor accepts, such as "#FF0000"; anything
            // else throws here and the screen does not open.
            swatch.setBackgroundColor(Color.parseColor(hex));
            // The hex text serves as the accessibility label because the swatch has no text of its
            // own.
            swatch.setContentDescription(hex);
            swatch.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            swatch.setOnClickListener(v -> {
                // The string from the array is returned, not the parsed int.
                setResult(RESULT_OK, new Intent().putExtra("color", hex));
                finish();
            });
            list.addView(swatch);
        }
    }
}
