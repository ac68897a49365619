/*
 * Shows a passed text with a title, using a bundled font and the size and colors saved in
 * preferences. The toolbar buttons share the text, open a color picker for the text or the
 * background, or change the size. A picked color comes back through onActivityResult, where it is
 * saved and applied.
 */
package com.allevia.quran.reading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.activity.ActivityUtils;
import com.allevia.quran.reading.activity.PreferenceUtil;

public class TextActivity extends AppCompatActivity {
    public TextView tvText;
    public String text;
    public View background;
    /**
     * Puts the title and body in the standard title and text extras, which onCreate reads back.
     */
    public static void start(Activity context, String text,String title){
        Intent intent=new Intent(context,TextActivity.class);
        intent.putExtra(Intent.EXTRA_TITLE,title);
        intent.putExtra(Intent.EXTRA_TEXT,text);


        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        ActivityUtils.setupToolbar(this,getIntent().getStringExtra(Intent.EXTRA_TITLE));

        tvText = findViewById(R.id.tv_text);
        background = findViewById(R.id.background);

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/dinnext.otf");
        tvText.setTypeface(face);

        text = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        tvText.setText(text);

        // Color.parseColor throws IllegalArgumentException if a stored color string cannot be
        // parsed.
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, PreferenceUtil.getTextSizePref(this));
        tvText.setTextColor(Color.parseColor(PreferenceUtil.getTextColorPref(this)));
        background.setBackgroundColor(Color.parseColor(PreferenceUtil.getBackColorPref(this)));

        findViewById(R.id.share).setOnClickListener(view -> ContentUtil.shareText(view.getContext(),text));
        // Request code 100 means text color and 101 means background color; onActivityResult tells
        // them apart by this code.
        findViewById(R.id.text_color).setOnClickListener(view -> pickColor(100));
        findViewById(R.id.bg_color).setOnClickListener(view -> pickColor(101));
        findViewById(R.id.zoom_in).setOnClickListener(view -> setTextSize(true));
        findViewById(R.id.zoom_out).setOnClickListener(view -> setTextSize(false));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and the picked hex string is read from the "color" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) changeTextColor(data.getExtras().getString("color"));
            else if (requestCode == 101)
                changeBackColor(data.getExtras().getString("color"));
        }
    }

    public final void setTextSize(boolean isIncrease){
        // The preference call stores the changed size and returns it, so the view and the saved
        // value stay the same.
        int size=PreferenceUtil.setTextSizePref(this,isIncrease);
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
    public final void pickColor(int requestCode) {
        startActivityForResult(new Intent(getApplicationContext(), activity_color.class), requestCode);

    }

    /**
     * Saves the color first so later screens read the same value, then applies it.
     */
    public final void changeTextColor(String hex) {
        PreferenceUtil.setTextColorPref(this, hex);
        tvText.setTextColor(Color.parseColor(hex));

    }

    public final void changeBackColor(String hex) {
        PreferenceUtil.setBackColorPref(this, hex);
        background.setBackgroundColor(Color.parseColor(hex));

    }
}
