/*
 * Stands in for com.twotoasters.jazzylistview.JazzyListView (JazzyListView library, served by no
 * registry): a ListView whose rows, as they come into sight while the list scrolls, are moved in by
 * the transition effect set with setTransitionEffect. Only what this app calls.
 */
package com.twotoasters.jazzylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.twotoasters.jazzylistview.effects.SlideInEffect;

public class JazzyListView extends ListView {

    private SlideInEffect effect;
    private boolean scrolling;
    private int firstVisible = -1;
    private int lastVisible = -1;

    public JazzyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setTransitionEffect(SlideInEffect transitionEffect) {
        effect = transitionEffect;
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                scrolling = scrollState != SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int first, int count, int total) {
                int last = first + count - 1;
                if (effect != null && scrolling && firstVisible >= 0) {
                    // rows new at the top come down from above, rows new at the bottom come up
                    for (int p = first; p < firstVisible && p <= last; p++) {
                        slide(p - first, -1);
                    }
                    for (int p = Math.max(lastVisible + 1, first); p <= last; p++) {
                        slide(p - first, 1);
                    }
                }
                firstVisible = first;
                lastVisible = last;
            }
        });
    }

    private void slide(int childIndex, int direction) {
        View row = getChildAt(childIndex);
        if (row != null) {
            effect.slideIn(row, direction);
        }
    }
}
