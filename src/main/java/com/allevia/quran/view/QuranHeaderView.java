package com.allevia.quran.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The clickable header row of the Quran index (a juz with its page).
 */
public class QuranHeaderView extends LinearLayout {
    public QuranHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
