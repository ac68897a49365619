/*
 * Animates a view's layout height between zero and its natural height over 300 ms. expand and
 * collapse share heightAnimator, which sets the height on each frame. Both end by restoring
 * WRAP_CONTENT so the view sizes itself again.
 */
package com.allevia.quran.faq;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens and folds a view by animating its height.
 */
public class ViewAnimation {

    public interface AnimListener {
        void onFinish();
    }

    public static void expand(final View v, final AnimListener animListener) {
        // Measuring at the parent's exact width with an unspecified height gives the height the
        // content needs. This needs the parent already laid out, so that its width is real.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // The height is set to 0 before the view becomes visible, so it does not appear at full
        // size for a frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = heightAnimator(v, 0, targetHeight);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // WRAP_CONTENT after the animation lets the view grow or shrink with later content
                // changes, instead of staying at the measured height.
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
                if (animListener != null) {
                    animListener.onFinish();
                }
            }
        });
        animator.start();
    }

    public static void collapse(final View v) {
        ValueAnimator animator = heightAnimator(v, v.getMeasuredHeight(), 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE hides the view, and resetting the height afterwards leaves no fixed 0 for
                // the next time it is shown.
                v.setVisibility(View.GONE);
                v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                v.requestLayout();
            }
        });
        animator.start();
    }

    private static ValueAnimator heightAnimator(final View v, int from, int to) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        return animator;
    }
}
