/*
 * Stands in for com.twotoasters.jazzylistview.effects.SlideInEffect (JazzyListView library, served
 * by no registry): a row that comes into sight starts half its height away, on the side it comes
 * from, and slides to its place.
 */
package com.twotoasters.jazzylistview.effects;

import android.view.View;

public class SlideInEffect {

    private static final int DURATION = 600;

    /** direction: 1 for a row coming up from below, -1 for one coming down from above. */
    public void slideIn(View row, int direction) {
        row.animate().cancel();
        row.setTranslationY(direction * row.getHeight() / 2f);
        row.animate().translationY(0).setDuration(DURATION).start();
    }
}
